/*
 * The MIDlet entry point. startApp runs once per instance: it loads AppConfig, publishes itself
 * and its Display through static fields, then checks for the "claim" record store. If the store is
 * missing it shows a terms notice with agree/disagree soft keys; otherwise it starts connecting
 * straight away. markClaimed creates that store, so later launches skip the notice. Other classes
 * share the static session, mainMenu and display, and endSession and destroyApp both close and
 * clear the session.
 */
package k;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.AppConfig;
import unnamed.ConnectThread;
import unnamed.LoadingCanvas;
import unnamed.MainMenu;
import unnamed.MessageScreen;
import unnamed.StockUtils;
import unnamed.QuoteConnection;

public class StockMain extends MIDlet {
	public static QuoteConnection session = null;
	private boolean started = false;
	public static MainMenu mainMenu;
	public static String pendingMessage = "";
	public static Display display;
	public static StockMain instance = null;

	/**
	 * Only checks that the store exists, never its contents. Opening with createIfNecessary false
	 * throws when the store is absent, and the catch turns that into false.
	 */
	private boolean hasClaimRecord() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("claim", false);
			if (rs == null) {
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			// Each successful open is balanced by a close so the store's open count does not grow
			// on every launch.
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Does nothing when there is no session. Otherwise it sets the session's closed flag before
	 * closing its connection, then drops the shared reference.
	 */
	public static void endSession() {
		if (session == null)
			return;
		session.closed = true;
		session.closeConnection();
		session = null;
	}

	/**
	 * Unlike endSession, this closes the connection without setting the session's closed flag. It
	 * also resets started, so a later startApp would run its full setup again.
	 */
	public void destroyApp(boolean unconditional) {
		this.started = false;
		if (session != null) {
			session.closeConnection();
		}
		display = null;
		mainMenu = null;
		session = null;
	}

	public void exit() {
		destroyApp(true);
		notifyDestroyed();
	}

	public boolean isStarted() {
		return this.started;
	}

	public void pauseApp() {
	}

	/**
	 * Every call appends another one-byte record, and only the store's existence is checked later.
	 * Failures are swallowed, so if creation fails the notice simply appears again on the next
	 * launch.
	 */
	public void markClaimed() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("claim", true);
			byte[] data = new byte[1];
			rs.addRecord(data, 0, data.length);
		} catch (Exception e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
	}

	public void connect() {
		// The loading screen is shown before the thread starts, so the thread receives a screen
		// that is already set as current.
		LoadingCanvas loading = StockUtils.showLoadingScreen(true);
		new ConnectThread(loading, this).start();
	}

	public void startApp() {
		// startApp can be invoked again after a pause, and this guard keeps it from reloading the
		// config or showing the notice a second time.
		if (this.started) {
			return;
		}
		AppConfig.instance.load();

		this.started = true;
		instance = this;
		display = Display.getDisplay(this);
		// When no claim record exists, markClaimed has never succeeded, so the first-run notice is
		// shown instead of connecting.
		if (hasClaimRecord() == false) {
			MessageScreen ms;

			StringBuffer b = new StringBuffer(1000);
			b.append(new StringBuffer().append("您将要开始的应用是由示例开发商开发、拥有并运营的联网应用。").toString());
			b.append(new StringBuffer().append("示例手机厂商不承担该程序任何方面的任何责任，包括但不限于其性能、知识产权、支持、服务及内容。").toString());
			b.append(new StringBuffer().append("除了固定的包月信息费以外（目前为行情30元，交易6元到30元不等，详情请见资费提示），在应用过程中可能还会产生须付给移动运营商的GPRS数据流量费等费用。").toString());
			b.append(new StringBuffer().append("与移动运营商相关的费用请参看移动运营商公布的收费标准。").toString());
			b.append(new StringBuffer().append("以上服务、内容和收费如有改变， 恕不另行通知，欲了解有关信息请阅读“帮助”。").toString());
			b.append(new StringBuffer().append("选“同意”表示您了解并接受以上与使用本服务相关的条款，并同意承担应用包月费及由此产生的流量费等费用。").toString());
			b.append(new StringBuffer().append("选“不同意”退出服务。").toString());
			b.append(new StringBuffer().append("本服务目前只面向已开通GPRS服务的用户。").toString());
			ms = new MessageScreen(b.toString());
			ms.setPrevious(null);
			ms.setDisplay(display);
			ms.setSoftKeyLabels("同意", "不同意");
			display.setCurrent(ms);
		} else {
			connect();
		}
	}
}
