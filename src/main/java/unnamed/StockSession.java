package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class StockSession {

    private static StockSession instance = null;
    public boolean loggedIn;
    private String accountCode;
    private String password;
    private String brokerCode;
    private Hashtable resultMap;
    private String userName;
    private String errorMessage;
    private LoginScreen loginScreen;
    private TradeMenu tradeMenu;

    private int group1Count;
    private int group2Count;
    private int group3Count;
    private int group4Count;

    public StockSession() {
        this.loggedIn = false;
        this.userName = null;
        this.accountCode = null;
        this.password = null;
        this.brokerCode = null;
        this.resultMap = new Hashtable();
        this.errorMessage = "\u7f51\u7edc\u4e0d\u901a";
        this.loginScreen = null;
        this.tradeMenu = null;
    }

    public Hashtable getResultMap() {
        return this.resultMap;
    }

    public String getBrokerCode() {
        return this.brokerCode;
    }

    public static StockSession getInstance() {
        if (instance == null) {
            instance = new StockSession();
        }
        return instance;
    }

    private LoginScreen createLoginScreen(Display d,Displayable prev) {
        this.loginScreen = new LoginScreen();
        this.loginScreen.setDisplay(d);
        this.loginScreen.setPrevious(prev);
        return this.loginScreen;
    }

    private TradeMenu createTradeMenu(Display display,Displayable prev) {
        if (this.tradeMenu == null) {
            this.tradeMenu = new TradeMenu();
        }
        this.tradeMenu.setDisplay(display);
        this.tradeMenu.setPrevious(prev);
        return this.tradeMenu;
    }

    private void fetchGroups() {
        SocketTask task = null;
        byte response[] = null;
        Vector recordList = null;
        Vector fields = null;
        String status = null;
        String message = null;
        String group = null;
    	byte[] request = this.userName.concat("\0").concat("0").concat("\0").concat(this.accountCode).concat("\0").concat("\u0001").getBytes();
    	
    	StockPacket requestPacket = new StockPacket();
    	requestPacket.setCode(brokerCode);
    	requestPacket.setFlags("16");
    	requestPacket.setSequence(0x0001);
    	requestPacket.setTimestamp(request.length);
    	byte[] requestBytes = requestPacket.toBytes();
    	
    	try {
    		task = new SocketTask(requestBytes,request);
    		
    		synchronized (task) {
    			task.start();
    			task.wait(30000);
    		}
    		response = task.response;
    		Vector responseFields = StockUtils.splitBySeparator(response, TradeConstants.zeroPair);
    		int nField = 0;
    		if ((responseFields == null || responseFields.size() < 2)) {
    			throw new Exception("\u7f51\u7edc\u5fd9\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5\u3002");
    		}
    		status = StockUtils.decodeUnicodeText((byte[])responseFields.elementAt(nField++));
    		message = StockUtils.decodeUnicodeText((byte[])responseFields.elementAt(nField++));
    		if (!status.equals("0") && !status.equals("0000")) {
    			throw new Exception(new StringBuffer().append("\u5931\u8d25:").append(message).append("\u3002").toString());
    		}
    		recordList = StockUtils.splitBySeparator(response, TradeConstants.onePair);
    		if (recordList == null) {
    			throw new Exception("\u6ca1\u6709\u8fd4\u56de\u8bb0\u5f55\u3002");
    		}
    		
    		Object value = null;
    		int idx1 = 0;
    		int idx2 = 0;
    		int idx3 = 0;
    		int idx4 = 0;
    		String group1[] = null;
    		String group2[] = null;
    		String group3[] = null;
    		String group4[] = null;
    		
    		int recordCount = recordList.size();
    		
    		for(int i=0;i<recordCount;i++) {
    			fields = StockUtils.splitBySeparator((byte[])recordList.elementAt(i), TradeConstants.zeroPair);
    			if(fields == null) {
    				throw new Exception("\u6ca1\u6709\u8fd4\u56de\u5b57\u6bb5\u3002");
    			}
    			if(fields.size() < 4) {
    				throw new Exception("\u6ca1\u6709\u8fd4\u56de\u5b8c\u6574\u5b57\u6bb5\u3002");
    			}
    			nField = 0;
    			message = null;
    			group = null;
    			// the first record carries the group fields after two leading fields
    			if(i == 0) {
    				status = StockUtils.decodeUnicodeText((byte[])fields.elementAt(2));
    				group = StockUtils.decodeUnicodeText((byte[])fields.elementAt(3));
    			}else{
    				status = StockUtils.decodeUnicodeText((byte[])fields.elementAt(0));
    				group = StockUtils.decodeUnicodeText((byte[])fields.elementAt(1));
    			}
    			if(status.equals("1")) {
    				if(group1 != null) {
    					group1[idx1]=group;
    				}else{
    					group1 = new String[group1Count];
    					group1[idx1]=group;
    				}
    				idx1++;
    			}else if(status.equals("2")) {
    				if(group2 != null) {
    					group2[idx2]=group;
    				}else{
    					group2 = new String[group2Count];
    					group2[idx2]=group;
    				}
    				idx2++;
    			}else if(status.equals("3")) {
    				if(group3 != null) {
    					group3[idx3]=group;
    				}else{
    					group3 = new String[group3Count];
    					group3[idx3]=group;
    				}
    				idx3++;
    			}else if(status.equals("4")) {
    				if(group4 != null) {
    					group4[idx4]=group;
    				}else{
    					group4 = new String[group4Count];
    					group4[idx4]=group;
    				}
    				idx4++;
    			}
    		}
    		if(idx1 > 0) {
    			this.resultMap.put("1", group1);
    		}
    		if(idx2 > 0) {
    			this.resultMap.put("2", group2);
    		}
    		if(idx3 > 0) {
    			this.resultMap.put("3", group3);
    		}
    		if(idx4 > 0) {
    			this.resultMap.put("4", group4);
    		}
    	}catch(Exception ex) {
    		this.loggedIn = false;
    		this.errorMessage = ex.getMessage() == null ? "\u7f51\u7edc\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5" : ex.getMessage();
    	}finally {
    		if(task!=null) {
    			task.closeStreams();
    		}
    	}
    }

    public String getAccountCode() {
        return this.accountCode;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public String getUserName() {
        return this.userName;
    }

    public boolean login(String userName, String accountCode, String password, String brokerCode) {
        this.userName = userName;
        this.accountCode = accountCode;
        this.password = password;
        this.brokerCode = brokerCode;
        byte request[] = this.userName.concat("\0").concat(this.password).concat("\0").concat(this.accountCode).concat("\0").concat("\u0001").getBytes();

        StockPacket requestPacket = new StockPacket();
        requestPacket.setCode(this.brokerCode);
        requestPacket.setFlags("07");
        requestPacket.setSequence(1);
        requestPacket.setTimestamp(request.length);
        byte requestBytes[] = requestPacket.toBytes();

        byte response[] = null;
        Vector responseVector = null;
        String status = null;
        String message = null;
        SocketTask task = null;

        try {
            task = new SocketTask(requestBytes, request);
            synchronized (task) {
                task.start();
                task.wait(30000L);
            }
            response = task.response;
            responseVector = StockUtils.splitBySeparator(response, TradeConstants.zeroPair);
            if (responseVector == null) {
                throw new Exception("\u7f51\u7edc\u5fd9\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5\u3002");
            }
            status = StockUtils.decodeUnicodeText((byte[])responseVector.elementAt(0));
            message = StockUtils.decodeUnicodeText((byte[])responseVector.elementAt(1));
            if (message != null) {
                this.errorMessage = message;
            }
            if (status.equals("0") || status.equals("0000")) {
                this.loggedIn = true;
                this.userName = StockUtils.decodeUnicodeText((byte[])responseVector.elementAt(2));
                status = null;
                message = null;
                status = null;
                message = null;
                boolean group1Empty = ((byte[])responseVector.elementAt(16)).length == 0;
                if (group1Empty) {
                    this.group1Count = 0;
                } else {
                    this.group1Count = Integer.parseInt(StockUtils.decodeUnicodeText((byte[])responseVector.elementAt(16)));
                }
                boolean group2Empty = ((byte[])responseVector.elementAt(17)).length == 0;
                if (group2Empty) {
                    this.group2Count = 0;
                } else {
                    this.group2Count = Integer.parseInt(StockUtils.decodeUnicodeText((byte[])responseVector.elementAt(17)));
                }
                boolean group3Empty = ((byte[])responseVector.elementAt(18)).length == 0;
                if (group3Empty) {
                    this.group3Count = 0;
                } else {
                    this.group3Count = Integer.parseInt(StockUtils.decodeUnicodeText((byte[])responseVector.elementAt(18)));
                }
                boolean group4Empty = ((byte[])responseVector.elementAt(19)).length == 0;
                if (group4Empty) {
                    this.group4Count = 0;
                } else {
                    this.group4Count = Integer.parseInt(StockUtils.decodeUnicodeText((byte[])responseVector.elementAt(19)));
                }
                if (this.group1Count > 1 || this.group2Count > 1 || this.group3Count > 1 || this.group4Count > 1) {
                    fetchGroups();
                } else if (this.group1Count == 0 && this.group2Count == 0 && this.group3Count == 0 && this.group4Count == 0) {
                    this.errorMessage = "\u5931\u8d25,\u60a8\u6ca1\u6709\u53ef\u4f9b\u4ea4\u6613\u4f7f\u7528\u7684\u80a1\u4e1c\u4ee3\u7801";
                    throw new Exception(this.errorMessage);
                } else {
                    String[] codes;
                    if (this.group1Count == 1) {
                        codes = new String[1];
                        codes[0] = StockUtils.decodeUnicodeText((byte[])responseVector.elementAt(12));
                        this.resultMap.put("1", codes);
                    }
                    if (this.group2Count == 1) {
                        codes = new String[1];
                        codes[0] = StockUtils.decodeUnicodeText((byte[])responseVector.elementAt(13));
                        this.resultMap.put("2", codes);
                    }
                    if (this.group3Count == 1) {
                        codes = new String[1];
                        codes[0] = StockUtils.decodeUnicodeText((byte[])responseVector.elementAt(14));
                        this.resultMap.put("3", codes);
                    }
                    if (this.group4Count == 1) {
                        codes = new String[1];
                        codes[0] = StockUtils.decodeUnicodeText((byte[])responseVector.elementAt(15));
                        this.resultMap.put("4", codes);
                    }
                }
            } else {
                throw new Exception(new StringBuffer().append("\u5931\u8d25:").append(message).append("\u3002").toString());
            }
        } catch (Exception ex) {
            this.loggedIn = false;
            if (ex.getMessage() == null || ex.getMessage().indexOf("\u5931\u8d25") == -1) {
                this.errorMessage = "\u7f51\u7edc\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
            }
        } finally {
            if (task != null) {
                task.closeStreams();
            }
        }
        return this.loggedIn;
    }

    public void reset() {
        this.loggedIn = false;
        this.userName = null;
        this.accountCode = null;
        this.tradeMenu = null;
        this.resultMap = new Hashtable();
    }

    public void setAccountCode(String code) {
        this.accountCode = code;
    }

    public void show(Display d, Displayable prev) {
        if (this.loggedIn) {
            d.setCurrent(createTradeMenu(d,prev));
        } else {
            createLoginScreen(d,prev);
            this.loginScreen.setNextDisplayable(createTradeMenu(d,prev));
            d.setCurrent(this.loginScreen);
        }
    }
}
