/*
 * Screen class that draws a strip of arrow and change-stock buttons, takes stock codes or shortcut
 * codes by multi-tap key entry or a pop-up keypad, and switches to other screens from what was
 * entered. The key-entry state lives in static fields shared by every instance, so typed text
 * persists until resetInput or resetState clears it. keyReleased builds the text, each 2-9 release
 * starts a TimeoutThread, and appendDigit commits a pending letter without needing a following
 * key. dispatchRequest maps the final code to a target screen while holding the session lock. The
 * soft commands are swapped among an exit set, a keypad set (prev and next) and an abort set as
 * the screen changes mode.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import k.StockMain;

public class StockScreen extends AbstractListScreen {
	public static final byte baseByte = (byte) Resources.digitWidth;
	public Command prevCommand;
	public boolean connecting;
	private String[] buttonLabels;
	public Command abortCommand;
	private ButtonItem centerButton;
	/**
	 * Letters per key: rows are indexed by key code minus 48, so key 2 uses row 2, and each row's
	 * letters end at a '\0' entry.
	 */
	public char[][] keyTable;
	/**
	 * Single permit taken by tryAcquire and restored by resetPermits; it starts at 1.
	 */
	public int permits;
	public String message;
	public Command exitCommand;
	public static boolean threeDecimalPrices;
	public static boolean loadingFlag;
	public Font font;
	/**
	 * Committed text to the left of the entry cursor; digitCount tracks its length.
	 */
	public static String inputDigits;
	public ButtonItem pageDownButton;
	public boolean ready;
	public static boolean repaintNeeded;
	public static boolean ignoreKeys;
	public ButtonItem prevButton;
	public static Image backImage;
	public static Image changeStockImage;
	public static Image downImage;
	public static Image downPressedImage;
	public static Image focusImage;
	public static Image emptyImage;
	public static Image leftImage;
	public static Image blankImage;
	public static Image rightImage;
	public static Image upImage;
	public static Image upPressedImage;
	public final int actionFive;
	public final int actionTwo;
	public final int actionNone;
	public final int actionOne;
	public final int actionThree;
	public final int actionFour;
	public static String requestCode;
	/**
	 * Full text currently shown: inputDigits, then any letter still being cycled, then
	 * pendingDigits. dispatchRequest reads it as the code to run.
	 */
	public static String pendingCode;
	/**
	 * Characters to the left of the cursor; '*' lowers it without changing digitTotal.
	 */
	public static byte digitCount;
	/**
	 * Characters entered since the last reset, never lowered by '*'. Once it reaches 12, a new
	 * letter key is ignored.
	 */
	public static byte digitTotal;
	public ButtonItem rightButton;
	public ButtonItem upButton;
	public StockCodeKeypad keypad;
	/**
	 * Key code of the previous release, compared with the next release to tell a repeated tap from
	 * a new key.
	 */
	public int lastKey;
	public int downKeyCode;
	public int leftKeyCode;
	public int rightKeyCode;
	public int upKeyCode;
	/**
	 * Position in the current key's keyTable row of the next letter to show, so it sits one past
	 * the letter on screen.
	 */
	public int digitIndex;
	public FetchThread fetchThread;
	public static int referencePrice;
	public int pageState;
	/**
	 * Set to this screen by the -20 key and by codes 81 to 86 before the rank menu opens.
	 */
	public static StockScreen currentScreen;
	/**
	 * Value of stockCode before the last -20 key replaced it.
	 */
	public static String previousInput;
	public Command nextCommand;
	/**
	 * Pause timer for multi-tap entry. It is replaced on every 2-9 release and cancelled by the
	 * next release.
	 */
	public static TimeoutThread keyTimer;
	public static int screenHeight;
	public static int screenWidth;
	public boolean networkError;
	/**
	 * Selects the extra drawing in paint: 1 the network error text, 2 the wrapped message, 3 a
	 * switch to the code list screen.
	 */
	public byte displayMode;
	public static String stockCode;
	/**
	 * True while the keypad is open or a button strip is pressed; paint then draws only the keypad
	 * or the parent.
	 */
	public boolean scrolling;
	public String dialogText;
	/**
	 * Text to the right of the cursor, filled by '*' moving characters out of inputDigits.
	 */
	public static String pendingDigits;
	/**
	 * Selects the target screen for several shortcut codes in dispatchRequest.
	 */
	public byte stage;
	private ButtonItem[] buttons;

	public StockScreen() {
		super();
		this.networkError = false;
		this.font = Resources.fontNormal16;
		this.lastKey = 0;
		this.digitIndex = 0;
		this.nextCommand = null;
		this.prevCommand = null;
		this.abortCommand = null;
		this.exitCommand = null;
		this.dialogText = "";
		// The five empty labels set how many normal buttons getNormalItems builds.
		this.buttonLabels = new String[] { "", "", "", "", "" };
		this.actionNone = 0;
		this.actionOne = 1;
		this.actionTwo = 2;
		this.actionThree = 3;
		this.actionFour = 4;
		this.actionFive = 5;
		this.buttons = null;
		this.prevButton = null;
		this.upButton = null;
		this.pageDownButton = null;
		this.rightButton = null;
		this.ready = false;
		this.connecting = false;
		// No page state until setPageState is called. Items 1 and 2 in handleItemAction compare
		// against this value.
		this.pageState = -1;
		this.fetchThread = null;
		this.scrolling = false;
		this.keypad = null;
		this.permits = 1;
		this.keyTable = new char[][] {};
		// Images are loaded before initButtons, which passes the static images to each new
		// ButtonItem.
		this.loadImages();
		this.initDefaults();
		this.buildItems(false);
		this.initButtons();
		// getKeyCode maps the UP, DOWN, LEFT and RIGHT game actions to this device's key codes.
		this.upKeyCode = this.getKeyCode(UP);
		this.downKeyCode = this.getKeyCode(DOWN);
		this.leftKeyCode = this.getKeyCode(LEFT);
		this.rightKeyCode = this.getKeyCode(RIGHT);
		this.setupExitCommand();
	}

	/**
	 * Takes the single permit and returns true, or returns false while it is taken. Being
	 * synchronized with resetPermits, two callers cannot both get it.
	 */
	public synchronized boolean tryAcquire() {
		if (this.permits == 0) {
			return false;
		}
		--this.permits;
		return true;
	}

	/**
	 * Releases any button still drawn as pressed before the screen changes. buttons is null until
	 * getNormalItems runs, and that method sizes it from buttonLabels, so the loop bound matches.
	 */
	public void disposeButtons() {
		if (this.buttons == null) {
			return;
		}
		for (int length = this.buttonLabels.length, i = 0; i < length; ++i) {
			if (this.buttons[i].isHeld()) {
				this.buttons[i].reset();
			}
		}
		// The four arrow buttons come from initButtons; the center button is not reset here.
		disposeButton(this.prevButton);
		disposeButton(this.rightButton);
		disposeButton(this.upButton);
		disposeButton(this.pageDownButton);
	}

	private void disposeButton(final ButtonItem button) {
		if (button.isHeld()) {
			button.reset();
		}
	}

	/**
	 * Clears the entry text and counters but keeps stockCode, the flags and the screen size,
	 * unlike resetState.
	 */
	public static void resetInput() {
		StockScreen.digitCount = 0;
		StockScreen.digitTotal = 0;
		StockScreen.pendingCode = "";
		StockScreen.inputDigits = "";
		StockScreen.pendingDigits = "";
	}

	@Override
	public void commandAction(final Command command, final Displayable displayable) {
		// Exit ends the session and returns to the main menu, leaving the command set as it is.
		if (command == this.exitCommand) {
			StockMain.endSession();
			StockMain.display.setCurrent(StockMain.mainMenu);
			return;
		}
		// Prev and next act on the keypad and exist only after setupNavCommands has added them.
		if (command == this.prevCommand) {
			this.keypad.clear();
		} else if (command == this.nextCommand) {
			this.keypad.submit();
		} else if (command == this.abortCommand) {
			this.connecting = true;
			this.displayMode = 2;
			this.message = "已取消连接请求.";
			this.repaint();
			this.serviceRepaints();
			this.clearAbortCommand();
		}
		// Every command except exit closes the keypad commands. The exit command is restored
		// unless an abort command is still shown.
		this.clearNavCommands();
		if (this.abortCommand == null) {
			this.setupExitCommand();
		}
	}

	/**
	 * Leaves only a fresh abort command, so a request in progress can be cancelled but the exit
	 * command is not offered.
	 */
	public void setupAbortCommand() {
		this.clearNavCommands();
		this.clearExitCommand();
		if (this.abortCommand != null) {
			this.removeCommand(this.abortCommand);
		}
		this.abortCommand = new Command("", Command.BACK, 1);
		this.addCommand(this.abortCommand);
		this.setCommandListener(this);
	}

	/**
	 * clearExitCommand must follow clearAbortCommand, because clearAbortCommand re-adds the exit
	 * command. The result is prev and next only.
	 */
	public void setupNavCommands() {
		this.clearAbortCommand();
		this.clearExitCommand();
		if (this.prevCommand == null) {
			this.prevCommand = new Command("", Command.BACK, 1);
			this.addCommand(this.prevCommand);
		}
		if (this.nextCommand == null) {
			this.nextCommand = new Command("", Command.OK, 1);
			this.addCommand(this.nextCommand);
		}
		this.setCommandListener(this);
	}

	/**
	 * Adds the exit command only when none is present, so repeated calls are harmless.
	 */
	public void setupExitCommand() {
		if (this.exitCommand == null) {
			this.exitCommand = new Command("", Command.BACK, 0);
			this.addCommand(this.exitCommand);
			this.setCommandListener(this);
		}
	}

	/**
	 * The images are static and are loaded once for all instances. A failure is printed and leaves
	 * that image and any later ones unloaded.
	 */
	public void loadImages() {
		try {
			if (StockScreen.focusImage == null) {
				StockScreen.focusImage = Image.createImage("/images/f.png");
			}
			if (StockScreen.backImage == null) {
				StockScreen.backImage = Image.createImage("/images/b.png");
			}
			if (StockScreen.changeStockImage == null) {
				StockScreen.changeStockImage = Image.createImage("/images/changestock.png");
			}
			if (StockScreen.leftImage == null) {
				StockScreen.leftImage = Image.createImage("/images/lefts.png");
			}
			if (StockScreen.rightImage == null) {
				StockScreen.rightImage = Image.createImage("/images/rights.png");
			}
			if (StockScreen.upImage == null) {
				StockScreen.upImage = Image.createImage("/images/up.png");
			}
			if (StockScreen.upPressedImage == null) {
				StockScreen.upPressedImage = Image.createImage("/images/upbk.png");
			}
			if (StockScreen.downImage == null) {
				StockScreen.downImage = Image.createImage("/images/down.png");
			}
			if (StockScreen.downPressedImage == null) {
				StockScreen.downPressedImage = Image.createImage("/images/downbk.png");
			}
			if (StockScreen.emptyImage == null) {
				StockScreen.emptyImage = Image.createImage("");
			}
			if (StockScreen.blankImage == null) {
				StockScreen.blankImage = Image.createImage("");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public boolean isReady() {
		return this.ready;
	}

	/**
	 * Builds a new button for each label on every call and replaces buttons, so disposeButtons
	 * acts on the latest set.
	 */
	@Override
	public ButtonItem[] getNormalItems() {
		final int length = this.buttonLabels.length;
		this.buttons = new ButtonItem[length];
		for (int i = 0; i < length; ++i) {
			this.buttons[i] = new ButtonItem(StockScreen.focusImage, StockScreen.backImage, this.buttonLabels[i]);
		}
		return this.buttons;
	}

	@Override
	public ButtonItem[] getAltItems() {
		return null;
	}

	/**
	 * Full reset of the entry state, the flags and stockCode, with the screen size set to its 240
	 * by 240 default.
	 */
	public static void resetState() {
		StockScreen.repaintNeeded = false;
		StockScreen.ignoreKeys = false;
		StockScreen.digitCount = 0;
		StockScreen.digitTotal = 0;
		StockScreen.pendingCode = "";
		StockScreen.inputDigits = "";
		StockScreen.pendingDigits = "";
		StockScreen.stockCode = "";
		StockScreen.screenWidth = 240;
		StockScreen.screenHeight = 240;
	}

	/**
	 * Commits the letter last shown for lastKey. This is the same step keyReleased takes when
	 * another key follows, so a letter can be committed without another key.
	 */
	public void appendDigit() {
		StockScreen.repaintNeeded = true;
		++StockScreen.digitCount;
		++StockScreen.digitTotal;
		// digitIndex is one past the shown letter, so stepping back finds that letter. A value of
		// 0 means the cycle wrapped, and the shown letter is the last non-'\0' entry in the row.
		// Example with row a,b,c,'\0': after three taps digitIndex is 0, and the scan stops at
		// index 2, which is c.
		if (this.digitIndex <= 0) {
			for (this.digitIndex = this.keyTable[this.lastKey - 48].length
					- 1; this.keyTable[this.lastKey - 48][this.digitIndex] == '\0'; --this.digitIndex) {
			}
		} else {
			--this.digitIndex;
		}
		final StringBuffer sb = new StringBuffer();
		StockScreen.inputDigits = sb
				.append(StockScreen.inputDigits).append(this.keyTable[this.lastKey - 48][this.digitIndex]).toString();
		// Reset so the next tap of any key starts at the first letter of its row.
		this.digitIndex = 0;
		this.repaint();
	}

	// Multi-tap entry: keys 2-9 cycle through letters, 0 and 1 insert digits,
	// '*' moves the cursor left and the select key runs the entered code.
	@Override
	public void keyReleased(final int keyCode) {
		System.out.println(keyCode);
		// A release that follows a 2-9 key stops the pause timer started for that key before this
		// key is handled.
		if (this.lastKey >= 50 && this.lastKey <= 57) {
			synchronized (StockScreen.keyTimer) {
				StockScreen.keyTimer.setCancelled(true);
				StockScreen.keyTimer.notify();
			}
		}
		// The same 2-9 key again shows the next letter in place. pendingCode is rebuilt as
		// inputDigits, then the letter, then pendingDigits, so nothing is committed yet. Example
		// with row a,b,c,'\0': taps show a, b, then c, digitIndex wraps to 0, and the next tap
		// shows a again.
		if (keyCode >= 50 && keyCode <= 57 && keyCode == this.lastKey && !StockScreen.ignoreKeys) {
			StockScreen.repaintNeeded = true;
			StockScreen.pendingCode = StockScreen.inputDigits + this.keyTable[keyCode - 48][this.digitIndex]
					+ StockScreen.pendingDigits;
			++this.digitIndex;
			if (this.keyTable[keyCode - 48][this.digitIndex] == '\0') {
				this.digitIndex = 0;
			}
			this.repaint();
		} else {
			// A different key after a 2-9 key commits the letter left on screen, using the same
			// step back as appendDigit. Example: one tap on 2 shows a and leaves digitIndex at 1,
			// and stepping back to 0 commits a.
			if (!StockScreen.ignoreKeys && this.lastKey >= 50 && this.lastKey <= 57) {
				++StockScreen.digitCount;
				++StockScreen.digitTotal;
				if (this.digitIndex <= 0) {
					for (this.digitIndex = this.keyTable[this.lastKey - 48].length
							- 1; this.keyTable[this.lastKey - 48][this.digitIndex] == '\0'; --this.digitIndex) {
					}
				} else {
					--this.digitIndex;
				}
				final StringBuffer sb = new StringBuffer();
				StockScreen.inputDigits = sb
						.append(StockScreen.inputDigits).append(this.keyTable[this.lastKey - 48][this.digitIndex])
						.toString();
				this.digitIndex = 0;
				// '#' only commits the pending letter and records itself as lastKey.
				if (keyCode == 35) {
					StockScreen.repaintNeeded = true;
					this.repaint();
					this.lastKey = keyCode;
					return;
				}
			}
			// A new key always starts its row at the first letter.
			this.digitIndex = 0;
			if (keyCode >= 50 && keyCode <= 57) {
				// Once 12 characters have been entered a new letter key is ignored. Returning here
				// also leaves lastKey unchanged and starts no timer.
				if (StockScreen.digitTotal >= 12) {
					return;
				}
				StockScreen.repaintNeeded = true;
				StockScreen.pendingCode = StockScreen.inputDigits + this.keyTable[keyCode - 48][this.digitIndex]
						+ StockScreen.pendingDigits;
				++this.digitIndex;
				if (this.keyTable[keyCode - 48][this.digitIndex] == '\0') {
					this.digitIndex = 0;
				}
				this.repaint();
			}
			switch (keyCode) {
			// -20 copies the shown text, upper-cased, into stockCode when there is any, and keeps
			// the old value in previousInput.
			case -20: {
				StockScreen.previousInput = StockScreen.stockCode;
				if (StockScreen.pendingCode != null && StockScreen.pendingCode.length() > 0) {
					StockScreen.stockCode = StockScreen.pendingCode.toUpperCase();
				}
				StockScreen.currentScreen = this;
				break;
			}
			// With the keypad open, -5 submits the keypad and falls back to the exit command
			// unless an abort command is active. Otherwise it runs the typed code.
			case -5: {
				if (this.nextCommand != null) {
					this.keypad.submit();
					if (this.abortCommand == null) {
						this.clearNavCommands();
						this.setupExitCommand();
					}
					return;
				}
				this.dispatchRequest();
				break;
			}
			// Moves the cursor one place left by moving the last committed character to the front
			// of pendingDigits. Example: inputDigits 60 with digitCount 2 becomes inputDigits 6,
			// pendingDigits 0 and digitCount 1. pendingCode is not rebuilt here.
			case 42: {
				StockScreen.repaintNeeded = true;
				if (StockScreen.digitCount > 0) {
					--StockScreen.digitCount;
					StockScreen.pendingDigits = StockScreen.inputDigits.substring(StockScreen.digitCount)
							+ StockScreen.pendingDigits;
					StockScreen.inputDigits = StockScreen.inputDigits.substring(0, StockScreen.digitCount);
				}
				this.repaint();
				break;
			}
			// Keys 0 and 1 insert their digit at the cursor at once, with no cycling. keyCode - 48
			// is an int, so the digit is appended as text.
			case 48:
			case 49: {
				StockScreen.repaintNeeded = true;
				++StockScreen.digitCount;
				++StockScreen.digitTotal;
				final StringBuffer sb2 = new StringBuffer();
				StockScreen.inputDigits = sb2
						.append(StockScreen.inputDigits).append(keyCode - 48).toString();
				final StringBuffer sb3 = new StringBuffer();
				StockScreen.pendingCode = sb3.append(StockScreen.inputDigits).append(StockScreen.pendingDigits)
						.toString();
				this.repaint();
				break;
			}
			}
		}
		// Each 2-9 release clears ignoreKeys and starts a fresh timer for the pause that ends the
		// cycle.
		this.lastKey = keyCode;
		if (keyCode >= 50 && keyCode <= 57) {
			StockScreen.ignoreKeys = false;
			(StockScreen.keyTimer = new TimeoutThread(this)).setCancelled(false);
			StockScreen.keyTimer.start();
		}
	}

	// Runs the entered shortcut code, or opens the entered stock code.
	public void dispatchRequest() {
		// The code is copied before resetInput clears pendingCode, so the typed text is gone after
		// this on every path.
		StockScreen.requestCode = StockScreen.pendingCode;
		resetInput();
		// All screen switches happen under the session lock. Codes are matched exactly, so 1 and
		// 01 differ. Several branches also depend on stage, and any stage not listed does nothing.
		synchronized (StockMain.session.lock) {
			// Code 01 opens recent trades, or shows an empty alert when stockCode passes
			// isKnownCode.
			if (StockScreen.requestCode.equals("01")) {
				if (StockMain.mainMenu.tradesScreen == null) {
					StockMain.mainMenu.tradesScreen = new RecentTradesScreen();
				}
				if (StockUtils.isKnownCode(StockScreen.stockCode)) {
					final Alert alert = new Alert("", "", null,
							null);
					StockMain.display.setCurrent(alert, this);
				} else {
					StockMain.mainMenu.showScreen(StockMain.mainMenu.tradesScreen);
				}
			} else if (StockScreen.requestCode.equals("03")) {
				// Stage 1 also sets the k-line period before it clears stockCode and shows
				// indexPage.
				switch (this.stage) {
				case 1: {
					StockMain.mainMenu.klineChart.setPeriod((short) 16);
					StockScreen.stockCode = "";
					StockMain.mainMenu.showScreen(StockMain.mainMenu.indexPage);
					break;
				}
				case 0:
				case 2:
				case 3:
				case 9: {
					StockScreen.stockCode = "";
					StockMain.mainMenu.showScreen(StockMain.mainMenu.indexPage);
					break;
				}
				}
			} else if (StockScreen.requestCode.equals("04")) {
				// Code 04 clears stockCode and reshows this screen for stages 0 to 3, or shows
				// indexPage for any other stage.
				StockScreen.stockCode = "";
				switch (this.stage) {
				case 1: {
					StockMain.mainMenu.klineChart.setPeriod((short) 16);
					StockMain.mainMenu.showScreen(this);
					break;
				}
				case 0:
				case 2:
				case 3: {
					StockMain.mainMenu.showScreen(this);
					break;
				}
				default: {
					StockMain.mainMenu.showScreen(StockMain.mainMenu.indexPage);
					break;
				}
				}
			} else if (StockScreen.requestCode.equals("05")) {
				// Code 05 opens the k-line chart, the detail page, or indexPage in page state 1,
				// depending on stage, and creates the page if it is absent.
				switch (this.stage) {
				case 0: {
					if (StockMain.mainMenu.klineChart == null) {
						StockMain.mainMenu.klineChart = new KlineChart();
					}
					StockMain.mainMenu.klineChart.setPeriod((short) 16);
					StockMain.mainMenu.showScreen(StockMain.mainMenu.klineChart);
					break;
				}
				case 1: {
					if (StockMain.mainMenu.detailPage == null) {
						StockMain.mainMenu.detailPage = new StockDetailPage();
					}
					StockMain.mainMenu.showScreen(StockMain.mainMenu.detailPage);
					break;
				}
				case 2:
				case 3:
				case 9: {
					if (StockMain.mainMenu.indexPage == null) {
						StockMain.mainMenu.indexPage = new MinuteChart();
					}
					StockMain.mainMenu.showScreen(StockMain.mainMenu.indexPage);
					StockMain.mainMenu.indexPage.setPageState(1);
					break;
				}
				}
			} else if (StockScreen.requestCode.equals("08")) {
				// Code 08 cycles the k-line period only from stage 1.
				if (this.stage == 1) {
					StockMain.mainMenu.klineChart.cyclePeriod();
					StockMain.mainMenu.showScreen(StockMain.mainMenu.klineChart);
				} else {
					StockUtils.showAlert(this, "", "", null, null);
				}
			} else if (StockScreen.requestCode.equals("10")) {
				// Code 10 opens the F10 page from its first page. A code that passes isKnownCode
				// gets an error alert instead, and this return also skips the scrolling reset at
				// the end.
				if (StockUtils.isKnownCode(StockScreen.stockCode)) {
					StockUtils.showAlert(this, "", "大盘无F10信息！", null, AlertType.ERROR);
					return;
				}
				if (StockMain.mainMenu.f10Page == null) {
					StockMain.mainMenu.f10Page = new StockF10Page();
				} else {
					StockMain.mainMenu.f10Page.pageIndex = 1;
				}
				StockMain.mainMenu.showScreen(StockMain.mainMenu.f10Page);
			} else if (StockScreen.requestCode.equals("06")) {
				// Code 06 opens the watchlist menu with this screen recorded as its previous
				// screen.
				final CommandScreen next = new WatchlistMenu();
				next.setPrevious(this);
				this.setReady(false);
				next.setDisplay(StockMain.display);
				StockMain.display.setCurrent(next);
			} else if (StockScreen.requestCode.equals("61")) {
				// Codes 61 to 66 open the same stock list with a different market type and the
				// same sort mode.
				if (StockMain.mainMenu.stockListCanvas == null) {
					StockMain.mainMenu.stockListCanvas = new StockListCanvas();
				}
				StockMain.mainMenu.stockListCanvas.setMarketType((byte) 17);
				StockMain.mainMenu.stockListCanvas.setSortMode((short) (-30719));
				StockMain.mainMenu.showScreen(StockMain.mainMenu.stockListCanvas);
			} else if (StockScreen.requestCode.equals("62")) {
				if (StockMain.mainMenu.stockListCanvas == null) {
					StockMain.mainMenu.stockListCanvas = new StockListCanvas();
				}
				StockMain.mainMenu.stockListCanvas.setMarketType((byte) 18);
				StockMain.mainMenu.stockListCanvas.setSortMode((short) (-30719));
				StockMain.mainMenu.showScreen(StockMain.mainMenu.stockListCanvas);
			} else if (StockScreen.requestCode.equals("63")) {
				if (StockMain.mainMenu.stockListCanvas == null) {
					StockMain.mainMenu.stockListCanvas = new StockListCanvas();
				}
				StockMain.mainMenu.stockListCanvas.setMarketType((byte) 33);
				StockMain.mainMenu.stockListCanvas.setSortMode((short) (-30719));
				StockMain.mainMenu.showScreen(StockMain.mainMenu.stockListCanvas);
			} else if (StockScreen.requestCode.equals("64")) {
				if (StockMain.mainMenu.stockListCanvas == null) {
					StockMain.mainMenu.stockListCanvas = new StockListCanvas();
				}
				StockMain.mainMenu.stockListCanvas.setMarketType((byte) 34);
				StockMain.mainMenu.stockListCanvas.setSortMode((short) (-30719));
				StockMain.mainMenu.showScreen(StockMain.mainMenu.stockListCanvas);
			} else if (StockScreen.requestCode.equals("65")) {
				if (StockMain.mainMenu.stockListCanvas == null) {
					StockMain.mainMenu.stockListCanvas = new StockListCanvas();
				}
				StockMain.mainMenu.stockListCanvas.setMarketType((byte) 19);
				StockMain.mainMenu.stockListCanvas.setSortMode((short) (-30719));
				StockMain.mainMenu.showScreen(StockMain.mainMenu.stockListCanvas);
			} else if (StockScreen.requestCode.equals("66")) {
				if (StockMain.mainMenu.stockListCanvas == null) {
					StockMain.mainMenu.stockListCanvas = new StockListCanvas();
				}
				StockMain.mainMenu.stockListCanvas.setMarketType((byte) 35);
				StockMain.mainMenu.stockListCanvas.setSortMode((short) (-30719));
				StockMain.mainMenu.showScreen(StockMain.mainMenu.stockListCanvas);
			} else if (StockScreen.requestCode.equals("81")) {
				// Codes 81 to 86 set the same market types as 61 to 66 do, then open the rank menu
				// instead, with this screen recorded in currentScreen.
				if (StockMain.mainMenu.stockListCanvas == null) {
					StockMain.mainMenu.stockListCanvas = new StockListCanvas();
				}
				StockMain.mainMenu.stockListCanvas.setMarketType((byte) 17);
				StockScreen.currentScreen = this;
				final CommandScreen next = new RankMenu();
				next.setDisplay(super.display);
				next.setPrevious(this);
				StockMain.display.setCurrent(next);
			} else if (StockScreen.requestCode.equals("82")) {
				if (StockMain.mainMenu.stockListCanvas == null) {
					StockMain.mainMenu.stockListCanvas = new StockListCanvas();
				}
				StockMain.mainMenu.stockListCanvas.setMarketType((byte) 18);
				StockScreen.currentScreen = this;
				final CommandScreen next = new RankMenu();
				next.setDisplay(super.display);
				next.setPrevious(this);
				StockMain.display.setCurrent(next);
			} else if (StockScreen.requestCode.equals("83")) {
				if (StockMain.mainMenu.stockListCanvas == null) {
					StockMain.mainMenu.stockListCanvas = new StockListCanvas();
				}
				StockMain.mainMenu.stockListCanvas.setMarketType((byte) 33);
				StockScreen.currentScreen = this;
				final CommandScreen next = new RankMenu();
				next.setDisplay(super.display);
				next.setPrevious(this);
				StockMain.display.setCurrent(next);
			} else if (StockScreen.requestCode.equals("84")) {
				if (StockMain.mainMenu.stockListCanvas == null) {
					StockMain.mainMenu.stockListCanvas = new StockListCanvas();
				}
				StockMain.mainMenu.stockListCanvas.setMarketType((byte) 34);
				StockScreen.currentScreen = this;
				final CommandScreen next = new RankMenu();
				next.setDisplay(super.display);
				next.setPrevious(this);
				StockMain.display.setCurrent(next);
			} else if (StockScreen.requestCode.equals("85")) {
				if (StockMain.mainMenu.stockListCanvas == null) {
					StockMain.mainMenu.stockListCanvas = new StockListCanvas();
				}
				StockMain.mainMenu.stockListCanvas.setMarketType((byte) 19);
				StockScreen.currentScreen = this;
				final CommandScreen next = new RankMenu();
				next.setDisplay(super.display);
				next.setPrevious(this);
				StockMain.display.setCurrent(next);
			} else if (StockScreen.requestCode.equals("86")) {
				if (StockMain.mainMenu.stockListCanvas == null) {
					StockMain.mainMenu.stockListCanvas = new StockListCanvas();
				}
				StockMain.mainMenu.stockListCanvas.setMarketType((byte) 35);
				StockScreen.currentScreen = this;
				final CommandScreen next = new RankMenu();
				next.setDisplay(super.display);
				next.setPrevious(this);
				StockMain.display.setCurrent(next);
			} else if (StockScreen.requestCode.equals("9")) {
				// Code 9 ends the session and runs mainMenu on a new thread, with pending action 1
				// and this screen as its displayable.
				StockMain.endSession();
				StockMain.mainMenu.pendingAction = 1;
				StockMain.mainMenu.displayable = this;
				new Thread(StockMain.mainMenu).start();
			} else if (this.nextCommand != null) {
				// Any other code is taken as a stock code, but only while the keypad commands
				// exist. It must be all letters or pass isValidCode; otherwise an empty alert is
				// shown and stockCode is left unchanged.
				final String upperCase = StockScreen.requestCode.toUpperCase();
				if (!StockUtils.isAllUpperLetters(upperCase) && !StockUtils.isValidCode(upperCase)) {
					final Alert alert2 = new Alert("", "", null, null);
					StockMain.display.setCurrent(alert2, this);
					return;
				}
				StockScreen.stockCode = StockScreen.requestCode.toUpperCase();
				// This reads the stage of mainMenu's current screen, not this.stage. Stage 9 with
				// a known code only shows an alert.
				switch (StockMain.mainMenu.currentScreen.stage) {
				case 9: {
					if (StockUtils.isKnownCode(StockScreen.stockCode)) {
						StockUtils.showAlert(this, "", "", null, null);
						break;
					}
					StockMain.mainMenu.showScreen(StockMain.mainMenu.indexPage);
					break;
				}
				default: {
					StockMain.mainMenu.showScreen(StockMain.mainMenu.indexPage);
					break;
				}
				}
			}
			// Cleared on every path that does not return early.
			this.scrolling = false;
		}
	}

	@Override
	public void handleItemAction(final int n, final boolean b) {
		// Every item first restores the exit-only command set and releases any held buttons.
		this.clearNavCommands();
		this.setupExitCommand();
		this.display = StockMain.display;
		this.scrolling = false;
		this.disposeButtons();
		switch (n) {
		// The change-stock button, whose state is 200 in initButtons, opens the keypad. The keypad
		// is created once and reused, and setting scrolling makes paint draw it.
		case 200: {
			if (this.keypad == null) {
				this.keypad = new StockCodeKeypad(this, 30);
			}
			this.setupNavCommands();
			this.setReady(false);
			this.scrolling = true;
			this.repaint();
			this.serviceRepaints();
			break;
		}
		// Items 0, 3 and 4 each open a menu screen with this one as its previous screen and mark
		// this screen not ready.
		case 0: {
			this.setReady(false);
			final CommandScreen next = new IndexListCanvas();
			next.setDisplay(this.display);
			next.setPrevious(this);
			StockMain.display.setCurrent(next);
			break;
		}
		case 3: {
			this.setReady(false);
			final CommandScreen next = new WatchlistMenu();
			next.setPrevious(this);
			next.setDisplay(StockMain.display);
			StockMain.display.setCurrent(next);
			break;
		}
		case 4: {
			this.setReady(false);
			final CommandScreen next = new QuoteMenu();
			next.setPrevious(this);
			next.setDisplay(StockMain.display);
			StockMain.display.setCurrent(next);
			break;
		}
		case 1: {
			// In page state 1, item 1 behaves like typing 05.
			if (this.pageState == 1) {
				StockScreen.pendingCode = "05";
				this.dispatchRequest();
				break;
			}
			StockMain.mainMenu.showScreen(StockMain.mainMenu.indexPage);
			StockMain.mainMenu.indexPage.setPageState(1);
			break;
		}
		case 2: {
			// If the page state is already 2 nothing happens, and a known code gets an error
			// alert. Otherwise a loading dialog is shown and FetchThread opens the F10 page on its
			// own thread.
			if (n == this.pageState) {
				return;
			}
			if (StockUtils.isKnownCode(StockScreen.stockCode)) {
				StockUtils.showAlert(this, "", "大盘无F10信息！", null, AlertType.ERROR);
				return;
			}
			StockUtils.showLoadingDialog(StockMain.display, true);
			this.fetchThread = new FetchThread(this, 2, StockScreen.stockCode);
			this.fetchThread.start();
			break;
		}
		default: {}
		}
	}

	@Override
	public void paint(final Graphics graphics) {
		graphics.setFont(this.font);
		// While the keypad is open, a pressed strip (active) draws the parent instead of the
		// keypad. This return also leaves repaintNeeded set.
		if (this.scrolling) {
			if (this.active) {
				super.paint(graphics);
			} else {
				this.keypad.paint(graphics);
			}
			return;
		} else {
			super.paint(graphics);
			// Without a pending key-entry repaint, the body between the 30-pixel top and bottom
			// strips ends up filled black. At the default 240 height it runs from y 30 to y 210.
			if (!StockScreen.repaintNeeded) {
				graphics.setColor(16777215);
				graphics.fillRect(0, 30, StockScreen.screenWidth, StockScreen.screenHeight - 30 - 30);
				graphics.setColor(0);
				graphics.fillRect(0, 30, StockScreen.screenWidth, StockScreen.screenHeight - 60);
			}
			switch (this.displayMode) {
			case 1: {
				// Mode 1 draws the error text in red and logs it, except on the F10 page.
				if (this.networkError) {
					graphics.setColor(16711680);
					graphics.drawString("网络忙,请稍后再试", 0, 50, 0x4 | 0x10);
					if (!(this instanceof StockF10Page)) {
						StockMain.mainMenu.stockMain.session.log("4");
					}
					break;
				}
				break;
			}
			case 2: {
				this.clearAbortCommand();
				graphics.setColor(16711680);
				int i = 0;
				// Mode 2 wraps message into 16-character lines drawn 14 pixels apart from y 40.
				// Example: 35 characters give n = 3, so two full lines and a last line of 3. A
				// length that is a multiple of 16 leaves an empty last line.
				final int n = this.message.length() / 16 + 1;
				i = 0;
				while (i < n - 1) {
					graphics.drawString(this.message.substring(i * 16, i * 16 + 16), 0, 40 + i * 14, 0x4 | 0x10);
					++i;
				}
				graphics.drawString(this.message.substring(i * 16), 0, 40 + i * 14, 0x4 | 0x10);
				break;
			}
			case 3: {
				// Mode 3 hands the display to the code list screen from inside paint.
				StockMain.display.setCurrent(StockMain.mainMenu.codeListScreen);
				break;
			}
			}
		}
		// Cleared after each full paint, so the next paint clears the body again unless a key sets
		// the flag.
		StockScreen.repaintNeeded = false;
	}

	/**
	 * Draws a 116 by 66 box centered on (120,120) with its top-left at (62,87), then a white 110
	 * by 60 box at (65,90) inside it, leaving a 3-pixel border. dialogText is centered near the
	 * inner box's midline at the top.
	 */
	public void drawDialog(final Graphics graphics) {
		graphics.setColor(65535);
		int n = 116;
		int n2 = 66;
		graphics.fillRect(120 - n / 2, 120 - n2 / 2, n, n2);
		graphics.setColor(16777215);
		n -= 6;
		n2 -= 6;
		final int n3 = 120 - n / 2;
		final int n4 = 120 - n2 / 2;
		graphics.fillRect(n3, n4, n, n2);
		graphics.setColor(0);
		graphics.drawString(this.dialogText, n3 + 52, n4 + 5, 0x10 | 0x1);
		graphics.drawString("", n3 + 50, n4 + 30, 0x10 | 0x1);
	}

	@Override
	public void pointerPressed(final int n, final int n2) {
		final int n3 = this.getHeight();
		// In mode 1, taps between x 48 and 144, or anywhere above the bottom 45 pixels, are
		// dropped.
		if (this.displayMode == 1 && ((n >= 48 && n <= 144) || n2 <= n3 - 45)) {
			return;
		}
		// A press on the bottom 45-pixel strip, or on the top strip left of x 160, marks the strip
		// as held so paint draws the parent. The keypad also gets the point while scrolling is
		// set.
		if (n2 >= n3 - 45 || (n2 <= 30 && n < 160)) {
			this.active = true;
			this.scrolling = true;
		}
		super.pointerPressed(n, n2);
		if (this.keypad != null && this.scrolling) {
			this.keypad.handlePointer(n, n2);
		}
	}

	@Override
	public void pointerReleased(final int n, final int n2) {
		final int n3 = this.getHeight();
		// Same filter as pointerPressed.
		if (this.displayMode == 1 && ((n >= 48 && n <= 144) || n2 <= n3 - 45)) {
			return;
		}
		super.pointerReleased(n, n2);
		if (n2 >= n3 - 45) {
			this.active = false;
			// The press set scrolling; it stays only while the keypad is open (its nav commands).
			if (this.nextCommand == null) {
				this.scrolling = false;
			}
		} else if (n2 <= 30 && n < 160) {
			this.active = false;
			this.scrolling = false;
			this.repaint();
			this.serviceRepaints();
		}
	}

	public void onPacketReceived(final byte[] array) {
	}

	public void onPushReceived(final byte[] array) {
	}

	/**
	 * Restores the single permit for the next tryAcquire.
	 */
	public synchronized void resetPermits() {
		this.permits = 1;
	}

	/**
	 * Also re-adds the exit command, so a caller that wants no exit command must clear it
	 * afterwards.
	 */
	public void clearAbortCommand() {
		if (this.abortCommand != null) {
			this.removeCommand(this.abortCommand);
			this.abortCommand = null;
		}
		this.setupExitCommand();
	}

	public void clearNavCommands() {
		if (this.nextCommand != null) {
			this.removeCommand(this.nextCommand);
			this.nextCommand = null;
		}
		if (this.prevCommand != null) {
			this.removeCommand(this.prevCommand);
			this.prevCommand = null;
		}
	}

	public void clearExitCommand() {
		if (this.exitCommand != null) {
			this.removeCommand(this.exitCommand);
			this.exitCommand = null;
		}
	}

	public void onIdle() {
	}

	/**
	 * Closes the keypad view. A non-null code is run as if it were typed, and null only repaints.
	 */
	public void submitCode(final String pendingCode) {
		this.scrolling = false;
		if (pendingCode != null) {
			StockScreen.pendingCode = pendingCode;
			this.dispatchRequest();
		} else {
			this.repaint();
			this.serviceRepaints();
		}
	}

	/**
	 * Red for a positive n, white for zero and green for a negative n.
	 */
	public void setChangeColor(final Graphics graphics, final int n) {
		if (n > 0) {
			graphics.setColor(16711680);
		} else if (n == 0) {
			graphics.setColor(16777215);
		} else {
			graphics.setColor(65280);
		}
	}

	/**
	 * The first two bytes give the text length in bytes. That length is capped at the bytes
	 * present and rounded down to an even count. Example: 11 bytes with a stated length of 20 give
	 * min(9, 20) = 9, rounded to 8, so 8 bytes are decoded into message.
	 */
	public void parseResponse(final byte[] array) {
		int int1 = StockUtils.bytesToShort(array[0], array[1]);
		if (int1 < 0) {
			int1 += Integer.MIN_VALUE;
		}
		final int n = ((array.length - 2 < int1) ? (array.length - 2) : int1) / 2 * 2;
		final byte[] array2 = new byte[n];
		for (int i = 0; i < n; ++i) {
			array2[i] = array[2 + i];
		}
		this.message = StockUtils.decodeUnicodeText(array2);
	}

	public void setReady(final boolean ready) {
		this.ready = ready;
	}

	public void setPageState(final int pageState) {
		this.pageState = pageState;
	}

	public synchronized void setDialogText(final String dialogText) {
		this.dialogText = dialogText;
	}

	public void setDisplayMode(final byte displayMode) {
		this.displayMode = displayMode;
	}

	public void setScrolling(final boolean scrolling) {
		this.scrolling = scrolling;
	}

	private void initDefaults() {
	}

	/**
	 * Adds the four arrow buttons and the change-stock button as items, each with this screen as
	 * its listener. The center button's state 200 matches the keypad case in handleItemAction.
	 */
	public void initButtons() {
		(this.prevButton = new ButtonItem(StockScreen.leftImage, null, StockScreen.emptyImage, "")).setLayout(0, 0);
		this.prevButton.setAlignment(8, 0);
		this.prevButton.setListener(this);
		this.prevButton.setState(505);
		this.addItem(this.prevButton);
		(this.upButton = new ButtonItem(StockScreen.upImage, null, StockScreen.upPressedImage, "")).setLayout(5, 0);
		this.upButton.setAlignment(8, 0);
		this.upButton.setListener(this);
		this.upButton.setState(507);
		this.addItem(this.upButton);
		(this.pageDownButton = new ButtonItem(StockScreen.downImage, null, StockScreen.downPressedImage,
				"")).setLayout(5, 0);
		this.pageDownButton.setAlignment(8, 0);
		this.pageDownButton.setListener(this);
		this.pageDownButton.setState(508);
		this.addItem(this.pageDownButton);
		(this.rightButton = new ButtonItem(StockScreen.rightImage, null, StockScreen.blankImage, "")).setLayout(5, 0);
		this.rightButton.setAlignment(8, 0);
		this.rightButton.setListener(this);
		this.rightButton.setState(506);
		this.addItem(this.rightButton);
		(this.centerButton = new ButtonItem(StockScreen.changeStockImage, StockScreen.changeStockImage,
				StockScreen.changeStockImage,
				"")).setLayout(5, 0);
		this.centerButton.setAlignment(8, 0);
		this.centerButton.setListener(this);
		this.centerButton.setState(200);
		this.centerButton.setDeferRepaint(true);
		this.addItem(this.centerButton);
	}

	static {
		// Entry text starts empty and every image starts null, so loadImages loads them on first
		// construction.
		StockScreen.pendingCode = "";
		StockScreen.requestCode = "";
		StockScreen.inputDigits = "";
		StockScreen.pendingDigits = "";
		StockScreen.threeDecimalPrices = false;
		StockScreen.loadingFlag = false;
		StockScreen.stockCode = "";
		StockScreen.focusImage = null;
		StockScreen.backImage = null;
		StockScreen.changeStockImage = null;
		StockScreen.leftImage = null;
		StockScreen.emptyImage = null;
		StockScreen.rightImage = null;
		StockScreen.blankImage = null;
		StockScreen.upImage = null;
		StockScreen.upPressedImage = null;
		StockScreen.downImage = null;
		StockScreen.downPressedImage = null;
	}
}
