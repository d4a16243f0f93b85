package photoeditor.callback;

/**
 * 无参数的处理接口
 */
public interface Action {
    /**
     * 具体处理内容
     */
    void execute();
}
