package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * BaseScreen with an OK and a Back command: OK runs onOk and Back runs goBack.
 */
public abstract class CommandScreen extends BaseScreen implements CommandListener {
    public Command okCommand = null;
    public Command backCommand = null;
    public LoadingCanvas progress = null;
    public boolean closed = false;

    public CommandScreen() {
        initCommands();
    }

    /**
     * Runs from the constructor, before the subclass's own fields are set.
     */
    public void initCommands() {
        okCommand = new Command("\u786E\u5B9A", Command.OK, 1); // 确定
        backCommand = new Command("\u8FD4\u56DE", Command.BACK, 1); // 返回
        setCommandListener(this);
        addCommand(okCommand);
        addCommand(backCommand);
    }

    /**
     * After this no command matches OK, so onOk runs only if a subclass calls it.
     */
    public void removeOkCommand() {
        removeCommand(okCommand);
        okCommand = null;
    }

    /**
     * Does nothing by default; screens with a real OK action override it.
     */
    public void onOk() {
    }

    /**
     * Commands other than OK and Back are ignored.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            onOk();
        } else if (c == backCommand) {
            goBack();
        }
    }
}
