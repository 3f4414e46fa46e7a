package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The settings of system settings, kept in the "config" record store: the broker code, and whether
 * HTTP goes through the gateway proxy at serverHost:serverPort.
 */
public class AppConfig {
    /**
     * Shared instance; LoginScreen reads the broker code from account when logging in.
     */
    public static AppConfig instance = new AppConfig();

    /** The 6-character broker code that online trading needs. */
    public String account = "";
    /** Fetch web pages through the gateway proxy. */
    public boolean rememberLogin = false;
    public String serverHost = "";
    public String serverPort = "80";

    /**
     * A missing or unreadable store leaves the defaults.
     */
    public void load() {
        RecordStore rs = null;
        try {
            // false: a missing store throws here and the defaults stay, instead of an empty store
            // being created.
            rs = RecordStore.openRecordStore("config", false);
            // All settings live in record 1, read in the order save writes them; change both
            // together.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            account = in.readUTF();
            rememberLogin = in.readBoolean();
            serverHost = in.readUTF();
            serverPort = in.readUTF();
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

    public void save() {
        RecordStore rs = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(account);
            out.writeBoolean(rememberLogin);
            out.writeUTF(serverHost);
            out.writeUTF(serverPort);
            byte[] data = bytes.toByteArray();
            // true: the first save creates the store.
            rs = RecordStore.openRecordStore("config", true);
            // The first save adds record 1; later saves overwrite it.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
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
}
