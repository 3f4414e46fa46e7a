/*
 * Builds an activation code from a type and some content, sends it to the server at serverUrl as a
 * GET query, and turns the three-digit status at the start of the reply into a small result code.
 * Codes that the server accepts are kept in sentCodes, so activate does not send them again. The
 * reply text after the status is stored for getLastError.
 */
package unnamed;

import java.util.Vector;

public class ActivationClient {
    /**
     * Holds the codes accepted by activate or confirm. It is static, so every call shares it for
     * as long as the class is loaded.
     */
    private static Vector sentCodes = new Vector(3);
    private static String lastError = null;
    public static String serverUrl = null;

    public static int activate(String type, String content) {
        String code;
        // When type is the "02" literal, the content is appended; any other type gets six zeros,
        // so "01" becomes "01000000".
        if (type != "02") {
            code = (new StringBuffer()).append(type).append("000000").toString();
        } else {
            code = (new StringBuffer()).append(type).append(content).toString();
        }
        int n = sentCodes.size();
        for (int i = 0; i < n; i++) {
            if (code.equals(sentCodes.elementAt(i))) return 0;
        }
        // Server status 0 becomes 0 and the code is remembered, 2 becomes 3 and 1 stays 1. Any
        // other status, including 999 for a local failure, becomes 2.
        switch (requestServer("01", "100", "0001", code)) {
            case 0:
                sentCodes.addElement(code);
                return 0;
            case 2:
                return 3;
            case 1:
                return 1;
        }
        return 2;
    }

    public static String getLastError() {
        return lastError;
    }

    private static int requestServer(String cmd, String reserved, String functionid, String param) {
        // Without an http URL no request is made and 0 is returned, which both callers treat as
        // success.
        if (serverUrl == null || (!serverUrl.startsWith("http"))) return 0;
        StringBuffer sb = new StringBuffer(100);
        sb.append(serverUrl);
        sb.append("?c=");
        sb.append(cmd);
        sb.append("&v=");
        sb.append(reserved);
        sb.append("&sc=");
        sb.append(functionid);
        sb.append("&ac=");
        sb.append(param);
        sb.append("&mc=");
        sb.append("6800");
        try {
            byte[] resp = StockUtils.fetchRawBytes(sb.toString());
            try {
                return parseResponse(resp);
            } catch (Exception e) {
                lastError = "\u670D\u52A1\u5668\u8FD4\u56DE\u4FE1\u606F\u4E0D\u53EF\u8BC6\u522B\uFF01";
                return 999;
            }
        } catch (Exception e) {
            lastError = e.getMessage();
            return 999;
        }
    }

    public static int confirm(String type, String content) {
        String code;
        if (type != "02") {
            code = (new StringBuffer()).append(type).append("000000").toString();
        } else {
            code = (new StringBuffer()).append(type).append(content).toString();
        }
        switch (requestServer("02", "100", "0001", code)) {
            // Status 7 is accepted like 0. confirm skips the sentCodes lookup, so the same code
            // can be added more than once.
            case 0:
            case 7:
                sentCodes.addElement(code);
                return 0;
        }
        return 2;
    }

    private static int parseResponse(byte[] buf) throws Exception {
        // the first three bytes are an ASCII decimal status code
        int b1 = (buf[0] - 48) * 100 + (buf[1] - 48) * 10 + (buf[2] - 48);
        // 999 is kept for local failures, so a reply that claims it is rejected. A reply shorter
        // than three bytes also throws, and requestServer then stores its fixed message. Example:
        // "007" gives 7.
        if (b1 < 0 || b1 >= 999) throw new Exception();
        lastError = StockUtils.decodeUnicodeText(buf, 3, buf.length - 3);
        return b1;
    }
}
