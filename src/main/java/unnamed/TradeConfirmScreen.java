package unnamed;

/**
 * Asks the user to confirm an order before it is sent. The previous screen must be the
 * StockTradePage or SellOrderScreen that built the order: OK goes through MessageScreen.onOk, which
 * starts that screen's submit, and Back returns to it.
 */
public class TradeConfirmScreen extends MessageScreen
{
    public TradeConfirmScreen()
    {
        // The text is filled in by setOrder.
        super("");
    }

    /**
     * Replaces the text with a summary of the order and the confirmation question.
     */
    public void setOrder(String qty, String account, String code, String price, boolean isBuy)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("委托类别:").append(isBuy ? "买入" : "卖出");
        sb.append("\n股东帐户:").append(account);
        sb.append("\n证券代码:").append(code);
        // Price and quantity are shown as passed in, with 元 and 股 appended.
        sb.append("\n委托价格:").append(price).append("元");
        sb.append("\n委托数量:").append(qty).append("股");
        sb.append("\n\n确认委托?");
        // The old content item is removed before layoutContent rebuilds it from text, so calling
        // setOrder again replaces the summary.
        removeItem(content);
        text = sb.toString();
        layoutContent();
    }
}
