/*
 * Shows an error message in a form titled 错误 (error) that listens to its own exit and retry
 * commands. Retry starts a new ConnectThread behind a loading screen when no quote servers are
 * known yet. Otherwise it shows the welcome loading screen and starts a LoginThread. Exit calls
 * the midlet's exit.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import k.StockMain;

public class ErrorForm extends Form implements CommandListener {
    private StockMain owner;

    public ErrorForm(String message, StockMain main) {
        super("\u9519\u8BEF");
        Form form = this;
        form.append(message);
        owner = main;
        // 退出 means exit and 重试 means retry; commandAction matches these exact labels.
        Command exitCmd = new Command("\u9000\u51FA", Command.OK, 1);
        Command retryCmd = new Command("\u91CD\u8BD5", Command.BACK, 1);
        Form form2 = this;
        form2.addCommand(exitCmd);
        Form form3 = this;
        form3.addCommand(retryCmd);
        this.setCommandListener(this);
    }

    private void retryConnect() {
        LoadingCanvas loading = StockUtils.showLoadingScreen(true);
        ConnectThread t = new ConnectThread(loading, StockMain.instance);
        t.start();
    }

    private void showLoading() {
        String[] texts = new String[4];
        texts[0] = "\u6B22\u8FCE\u4F7F\u7528"; // 欢迎使用
        texts[1] = "\u79FB\u52A8\u8BC1\u5238V1.0.10"; // 移动证券V1.0.10
        texts[2] = "\u6B63\u5728\u5EFA\u7ACB\u8FDE\u63A5"; // 正在建立连接
        texts[3] = "\u8BF7\u7A0D\u5019..."; // 请稍候...
        LoadingCanvas loading = new LoadingCanvas(texts, true);
        StockMain.display.setCurrent(loading);
        new LoginThread(loading).start();
    }

    /**
     * Commands are told apart by label text, not by object, so the strings here must stay
     * identical to those in the constructor.
     */
    public void commandAction(Command cmd, Displayable d) {
        String label = cmd.getLabel();
        String retryLabel = "\u91CD\u8BD5"; // 重试
        String exitLabel = "\u9000\u51FA"; // 退出
        if (label.equals(retryLabel)) {
            if (StockUtils.quoteServers == null) {
                retryConnect();
            } else {
                showLoading();
            }
        } else if (label.equals(exitLabel)) {
            owner.exit();
        }
    }
}
