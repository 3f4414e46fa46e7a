/*
 * Shows a fixed menu of ten market entries. Selecting one sets the shared stock code to that
 * entry's market code and opens a minute chart. getItems builds the menu once and caches it.
 * onItemSelected maps the chosen index to a code, reuses or creates the MinuteChart held in
 * StockMain.mainMenu.indexPage, and shows it.
 */
package unnamed;

import k.StockMain;

public class IndexListCanvas extends ListScreen {

	private static final String[] itemNames = {"上证走势", "上证180", "上证A股", "上证B股", "上证基金", "深综指", "深成指", "深A股", "深B股", "深圳基金" };
	
	private TextBlock[] menuItems = null;


	private String marketCode;

	/**
	 * These indices are positions in itemNames and must stay in step with that array and with the
	 * switch below.
	 */
	private final int trendIndex 	= 0;	//上证走势
	private final int sh180Index  	= 1;	//上证180
	private final int shAShareIndex	= 2;  //上证A股
	private final int shBShareIndex = 3;  //上证B股
	private final int shFundIndex	= 4;  //上证基金
	private final int szCompositeIndex	= 5; //深综指
	private final int szComponentIndex	= 6;  //深成指
	private final int szAShareIndex		= 7;  //深A股
	private final int szBShareIndex		= 8;  //深B股
	private final int szFundIndex		= 9;  //深圳基金

	public IndexListCanvas(){
		addRows();
	}
	
	public TextBlock[] getItems() {
		if(menuItems == null) {
			int menuItemsNum = itemNames.length;
			menuItems = new TextBlock[menuItemsNum];
			
			for(int i = 0; i < menuItemsNum; i++) {
				// Each block gets its array position as id, the same value that arrives as
				// iSelected.
				menuItems[i] = new TextBlock(itemNames[i], i);
				menuItems[i].setAlign(0);
			}
		}
		return menuItems;
	}

	public void onItemSelected(int iSelected) {
		MinuteChart chartCanvas;
		String name = null;

		// An index outside 0–9 matches no case and leaves marketCode unchanged, null on the first
		// selection.
		switch (iSelected) {
		case trendIndex:
			marketCode = "1A0001";
			name = "上证走势";
			break;
		case sh180Index:
			marketCode = "1B0007";
			name = "上证180";
			break;
		case shAShareIndex:
			marketCode = "1A0002";
			name = "上证A股";
			break;
		case shBShareIndex:
			marketCode = "1A0003";
			name = "上证B股";
			break;
		case shFundIndex:
			marketCode = "1B0008";
			name = "上证基金";
			break;
		case szCompositeIndex:
			marketCode = "2C0001";
			name = "深综指";
			break;
		case szComponentIndex:
			marketCode = "2A0001";
			name = "深成指";
			break;
		case szAShareIndex:
			marketCode = "2A0002";
			name = "深A股";
			break;
		case szBShareIndex:
			marketCode = "2A0003";
			name = "深B股";
			break;
		case szFundIndex:
			marketCode = "2B0007";
			name = "深圳基金";
			break;
		}

		chartCanvas = StockMain.mainMenu.indexPage;
		// The chart is created only once and cached on mainMenu, so later selections reuse the
		// same canvas.
		if(chartCanvas == null) {
			chartCanvas = new MinuteChart();
			StockMain.mainMenu.indexPage = chartCanvas;
		}
		// The code is written to the static StockScreen field before the chart is shown.
		StockScreen.stockCode	= marketCode;
		((MinuteChart) StockMain.mainMenu.indexPage).setDisplay(display);
		StockMain.mainMenu.showScreen(StockMain.mainMenu.indexPage);
	}

}
