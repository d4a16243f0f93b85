/*
 * Process-wide undo/redo history of Releasable records, held in two stacks behind a lazily created
 * singleton. add and addWithHash push onto the undo stack, then release and empty the redo stack.
 * undo and redo move the top record between the stacks and return it for the caller to apply. Each
 * of these changes reports both stack sizes to the optional listener.
 */
package photoeditor.history;

import java.util.Stack;

public class EditHistory {

    private static EditHistory instance;

    /**
     * 撤销栈与重做栈
     */
    private Stack<Releasable> undoStack, redoStack;

    private int sourceHash;

    private HistoryListener listener;

    /**
     * 执行回退操作
     */
    public Releasable undo() {
        // Stack.pop throws EmptyStackException on an empty stack, so callers must check the size
        // reported to the listener first.
        Releasable releasable = undoStack.pop();
        redoStack.push(releasable);
        if (listener != null) {
            listener.onStackChanged(undoStack.size(), redoStack.size());
        }
        return releasable;
    }

    /**
     * 执行重做操作
     */
    public Releasable redo() {
        Releasable releasable = redoStack.pop();
        undoStack.push(releasable);
        if (listener != null) {
            listener.onStackChanged(undoStack.size(), redoStack.size());
        }
        return releasable;
    }

    public static EditHistory getInstance() {
        if (instance == null) {
            synchronized (EditHistory.class) {
                if (instance == null) {
                    instance = new EditHistory();
                }
            }
        }
        return instance;
    }

    private EditHistory() {
        undoStack = new Stack<>();
        redoStack = new Stack<>();
    }

    private void releaseRedo() {
        // 清空重做栈信息
        for (Releasable releasable : redoStack) {
            releasable.release();
        }
        redoStack.clear();
    }

    /**
     * 重置编辑历史
     */
    public void reset() {
        // Both stacks are cleared without calling release on their records, and the listener is
        // dropped as well.
        this.sourceHash = 0;
        undoStack.clear();
        redoStack.clear();
        setListener(null);
    }

    public int getSourceHash() {
        return sourceHash;
    }

    public void add(Releasable record) {
        addWithHash(record, false);
    }

    public void addWithHash(Releasable record, boolean updateHash) {
        // sourceHash changes only when updateHash is true and the record is a UriEntry; otherwise
        // it keeps its previous value.
        if (updateHash && record instanceof UriEntry) {// Uri类型的hashCode为地址的hashCode
            this.sourceHash = ((UriEntry) record).getTempUri().hashCode();
        }
        undoStack.push(record);
        releaseRedo(); // 添加新记录时,清空重做栈信息
        if (listener != null) {
            listener.onStackChanged(undoStack.size(), redoStack.size());
        }
    }

    public void setListener(HistoryListener listener) {
        this.listener = listener;
    }

    public interface HistoryListener {
        void onStackChanged(int time, int redoSize);
    }

}
