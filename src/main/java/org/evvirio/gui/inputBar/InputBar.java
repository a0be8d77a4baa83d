/*
 * Draws and drives the multi-line chat input box, combining a TextEditor for editing, a Scrollbar
 * for overflow and a SendButton, all laid out from the shared InputState that init fetches from
 * ChatManager. Because inputState is null until then, init must run before any other method.
 * update re-wraps the text and recounts its length. Only when the line count changes does it
 * resize the bar, reposition its children and tell the chat display its new height; it then
 * refreshes scrolling. Scroll position lives in the scrollbar's offset, the scrollbar's percentage
 * and InputState's saved percentage, and setScrollPos keeps all three in step so the position
 * survives a new init.
 */
package org.evvirio.gui.inputBar;

import net.minecraft.class_10799;
import net.minecraft.class_11876;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;

import org.evvirio.Apex;
import org.evvirio.chat.ChatManager;
import org.evvirio.config.ModState;
import org.evvirio.gui.ChatScreen;
import org.evvirio.gui.components.Button;
import org.evvirio.gui.components.Scrollbar;
import org.evvirio.gui.components.Widget;
import org.evvirio.network.BackendService;
import org.evvirio.network.HttpUtils;
import org.evvirio.render.Renderer;
import org.lwjgl.glfw.GLFW;

public class InputBar extends Widget {
    /**
     * Character limit compared against length; going past it blocks sending and turns the outline
     * red.
     */
    private static final int MAX_LENGTH = 2000;
    public static final int Y_OFFSET = 10;
    public static final int LINE_HEIGHT = 10;
    /**
     * Height in pixels of the visible text window, five lines of LINE_HEIGHT; taller content
     * becomes scrollable.
     */
    private static final int MAX_HEIGHT = 50;

    private final SendButton sendButton = new SendButton();
    private final Scrollbar scrollbar = new Scrollbar();

    protected TextEditor textEditor = new TextEditor(this);
    protected InputState inputState;
    /**
     * Refreshed from class_156.method_658 on every update and every click.
     */
    protected long lastSwitchFocusTime;

    /**
     * Set by a click on the text and cleared on release, so only a drag that began on the text
     * extends the selection.
     */
    private boolean selectingText = false;
    /**
     * True only once a selection drag has moved, and cleared on release; autoScroll does nothing
     * without it.
     */
    private boolean dragging = false;
    /**
     * Counts clicks flagged as doubled, so the editor can tell single, double and further clicks
     * apart.
     */
    private int clickCount = 0;
    /**
     * Total characters across all lines as of the last checkLength.
     */
    private int length = 0;
    private double mouseYPos;
    /**
     * Line count at the last resize; -1 forces the next update to resize, because a list size is
     * never negative.
     */
    private int linesCount;

    @Override
    protected void init() {
        var chatManager = ChatManager.getInstance();
        inputState = chatManager.getChat().getInputState();
        // Restores the scroll position saved in the shared state, so it carries over into a new
        // init.
        scrollbar.setScrollPercentage(inputState.getScrollPercentage());
        linesCount = -1; //trigger update whether lines has changed in the previous screen
        update();
    }

    protected void update() {
        lastSwitchFocusTime = class_156.method_658();

        // Wrap first so the line count and length read below match the current width.
        textEditor.wrapLines(width - 42);
        checkLength(); //this is the most convenient place to do the check
        int linesSize = inputState.getLines().size();
        if(linesCount != linesSize) {
            linesCount = linesSize; //we only resize if necessary (only check when lines change)
            var chatScreen = ChatScreen.getInstance();
            int linesHeight = Math.min(MAX_HEIGHT, getLinesHeight());

            // With 2 lines the bar is 16 + 20 = 36 px tall; from 5 lines on it stays 16 + 50 = 66
            // px and the rest scrolls.
            height = 16 + linesHeight;
            // The bar grows upward: its bottom stays Y_OFFSET above the chat screen's bottom.
            y = chatScreen.getBottom() - height - InputBar.Y_OFFSET;
            // Anchored 5 px inside the bottom-right corner, so the button follows height changes.
            sendButton.init(x + width - SendButton.SIZE - 5, y + height - SendButton.SIZE - 5);

            textEditor.init(x + 8, y + 8 + 1, width - 40, linesHeight);
            int scrollbarHeight = textEditor.getHeight() + 10;
            // The scrollbar receives the full content height, not the clamped visible height.
            scrollbar.init(textEditor.getY() - 5, scrollbarHeight, x + width - 22,
                    getLinesHeight());

            chatScreen.getChatDisplay().updateHeight(y - chatScreen.getTop()); //update the ChatDisplay's height dependent on the current inputBar height
        }
        updateScrollPosition(true); //if the top or bottom line changes we have to recalculate the offsets
    }

    /**
     * Sums line lengths without counting line boundaries, so lines "ab" and "c" give length 3.
     */
    private void checkLength() {
        var lines = inputState.getLines();
        length = 0;
        for (String line : lines)
            length += line.length();
    }

    /**
     * Shows the scrollbar only when content exceeds MAX_HEIGHT. It then has the scrollbar
     * recompute its offset for the current content height, optionally snaps to the cursor and
     * refreshes the scrollbar geometry. Callers pass false after user scrolling, so the view is
     * not pulled back to the cursor.
     */
    private void updateScrollPosition(boolean scrollToCursor) {
        final int linesHeight = getLinesHeight();
        final boolean scrollable = linesHeight > MAX_HEIGHT;
        scrollbar.setVisibility(scrollable);
        if(!scrollable) //no need to do anything besides show/hide scrollbar
            return;

        scrollbar.calculateScrollOffset(linesHeight, MAX_HEIGHT);
        setScrollPercentage(scrollbar.getScrollPercentage()); //also sync with the scrollPercentage backup

        if(scrollToCursor)
            scrollToCursor();

        scrollbar.update(textEditor.getHeight(), linesHeight);
    }

    /**
     * Moves the view only as far as needed to show the cursor line. It is reached only when
     * content is scrollable, so maxScroll is above zero for the division in the percentage.
     */
    private void scrollToCursor() {
        final float maxScroll = getLinesHeight() - MAX_HEIGHT;
        int cursorLine = inputState.getCursor().line;
        final int cursorTopY = cursorLine * LINE_HEIGHT, cursorBottomY = cursorTopY + LINE_HEIGHT;

        float scrollOffset = scrollbar.getScrollOffset();
        if(cursorTopY <= scrollOffset) { //cursor is too high
            scrollOffset = cursorTopY;
        }
        else if(cursorBottomY > scrollOffset + MAX_HEIGHT) { //cursor is too low
            scrollOffset = (cursorBottomY - MAX_HEIGHT) / LINE_HEIGHT * LINE_HEIGHT;
        } //if it's neither then the cursor is within the scrollbar view

        scrollOffset = class_3532.method_15363(scrollOffset, 0, maxScroll); //clamp its value
        // With 8 lines maxScroll is 30, so an offset of 30 stores a percentage of 1.0.
        setScrollPos(scrollOffset, scrollOffset / maxScroll);
    }

    @Override
    protected void renderWidget(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        // Sending is blocked when over the limit or when ModState reports disabled; either case
        // turns the outline red and skips the hover call below.
        boolean overLimit = isOverLimit(), cannotSend = overLimit || ModState.isDisabled();
        int outlineColor = cannotSend ? 0xffff5555 : 0xff27292e;
        Renderer.drawRect(context, x, y, width, height, 8, 0xff1c1f24, outlineColor, 1);

        if(isHovered() && !cannotSend)
            context.method_74037(class_11876.field_62453);

        // Drawn after the background rectangle, so editor, send button and scrollbar appear on top
        // of it.
        textEditor.renderWidget(context, mouseX, mouseY, deltaTicks);
        sendButton.render(context, mouseX, mouseY);
        scrollbar.render(context, mouseX, mouseY);
    }

    /**
     * While a selection drag sits outside the text window, each call scrolls 5 px toward the
     * pointer, clamped to 0..maxScroll, and extends the selection by one line in that direction.
     * It reads mouseYPos from the last drag, and the visible-scrollbar check keeps maxScroll
     * positive.
     */
    public void autoScroll() {
        if(dragging && textEditor.method_25370() && textEditor.hasSelection() && scrollbar.isVisible()) {
            // Pointer y relative to the text window top: below 0 means above the box, beyond
            // MAX_HEIGHT means below it.
            int relativeY = (int) (mouseYPos - y - 8.0);
            int maxScroll = getLinesHeight() - MAX_HEIGHT;
            float scrollOffset = scrollbar.getScrollOffset();
            //mouse is outside the scroll box so auto-scroll
            if(relativeY < 0) {
                scrollOffset = Math.max(scrollOffset - 5, 0);
                textEditor.moveCursorVertical(-1, true);
            }
            else if(relativeY > MAX_HEIGHT) {
                scrollOffset = Math.min(scrollOffset + 5, maxScroll);
                textEditor.moveCursorVertical(1, true);
            }
            setScrollPos(scrollOffset, scrollOffset / maxScroll);
            scrollbar.update(textEditor.getHeight(), getLinesHeight());
        }
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        lastSwitchFocusTime = class_156.method_658();

        // Clicks are tried on the scrollbar first, then the send button, then the text.
        if(scrollbar.mouseClicked(click))
            return true;
        // If sending is not allowed but a backend call is active, the button calls
        // HttpUtils.interceptStreaming instead, matching the square it draws during a call.
        if(sendButton.isHovered()) {
            if(canSend()) {
                ChatManager.getInstance().getChat().send();
                // reset sets linesCount to -1, which forces the bar to resize after the send.
                reset();
            }
            else if(BackendService.hasActiveCall())
                HttpUtils.interceptStreaming();
            textEditor.method_25365(false); //remove focus from input bar if clicking send button
            return true;
        }

        // A first click gives 1, and each following click flagged doubled gives 2, 3 and so on; an
        // unflagged click restarts the count at 1.
        clickCount = doubled ? clickCount + 1 : 1;
        textEditor.method_25365(true); //force focus
        textEditor.onClick(mapMouseToCursor(click), clickCount, click.method_74239());
        selectingText = true;
        return true;
    }

    /**
     * Consumes scroll input only when the editor is focused and content overflows. Passing false
     * to updateScrollPosition leaves the view where the scroll put it instead of snapping back to
     * the cursor.
     */
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if(textEditor.method_25370() && scrollbar.isVisible()) {
            scrollbar.calculateScrollPercentage(verticalAmount, getLinesHeight(), MAX_HEIGHT); //scrollPercentage will be updated too
            setScrollPercentage(scrollbar.getScrollPercentage()); //sync back with the Scrollbar's scrollPercentage
            updateScrollPosition(false);
            return true;
        }
        return false;
    }

    /**
     * A scrollbar drag takes precedence. Otherwise, a drag that began on the text moves both the
     * selection end and the cursor to the pointer, and saves the pointer y for autoScroll.
     */
    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        if(scrollbar.mouseDragged(deltaY, getLinesHeight(), textEditor.getHeight())) {
            setScrollPercentage(scrollbar.getScrollPercentage());
            return true;
        }

        if(textEditor.method_25370() && selectingText) {
            var draggedPosition = mapMouseToCursor(click); //map mouse position to cursor position
            inputState.setSelectionEnd(draggedPosition);
            inputState.setCursor(draggedPosition);
            dragging = true;
            mouseYPos = click.comp_4799();
            return true;
        }

        return false;
    }

    /**
     * Ends any scrollbar or selection drag, and always returns false so the release is not
     * consumed here.
     */
    public boolean method_25406(class_11909 click) {
        scrollbar.mouseReleased();
        dragging = false;
        selectingText = false;
        return false;
    }

    public void reset() {
        textEditor.reset();
        scrollbar.reset();
        linesCount = -1; //since we've just reset inputState by sending; trigger update
        update();
    }

    /**
     * All four must hold: non-empty text, no active backend call, mod not disabled and length
     * within MAX_LENGTH.
     */
    public boolean canSend() {
        return !textEditor.isEmpty() && !BackendService.hasActiveCall() && !ModState.isDisabled() && !isOverLimit();
    }

    /**
     * length is only as current as the last update, since checkLength runs there.
     */
    public boolean isOverLimit() {
        return length > MAX_LENGTH;
    }

    /**
     * Converts a pointer position into a line and column of the wrapped text, adding the scroll
     * offset so the point maps to content rather than to the visible window.
     */
    private CursorPosition mapMouseToCursor(class_11909 click) {
        var lines = inputState.getLines();
        //get the local X and Y relative to the TextEditor
        int pixelX = class_3532.method_15357(click.comp_4798()) - x - 8;
        int pixelY = class_3532.method_15357(click.comp_4799()) - y - 8 +
                (int) scrollbar.getScrollOffset() + 2; //the + 2 is to make sure it's aligned properly

        int line = class_3532.method_15340(pixelY / LINE_HEIGHT, 0, lines.size() - 1);
        String lineText = lines.get(line);
        int column = textEditor.findColumnForPixelX(lineText, pixelX);
        // Clamped so the column never passes the end of its line.
        column = class_3532.method_15340(column, 0, lineText.length());
        return new CursorPosition(line, column);
    }

    /**
     * Acts only while the editor is focused; each branch sets handled, and a false result leaves
     * the key unconsumed.
     */
    public boolean method_25404(class_11908 input) {
        if(textEditor.method_25370()) {
            boolean handled;
            switch (input.method_74228()) {
                // A and Q trigger the same action, as do W and Z below; without the method_74240
                // flag these keys return false.
                case GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_Q -> {
                    if(input.method_74240()) {
                        //set selection end position to the beginning of the input and put the cursor at the end
                        textEditor.setCursor(new CursorPosition(inputState.getLines().size() - 1, inputState.getLines().getLast().length()), false);
                        inputState.setSelectionEnd(new CursorPosition());
                        handled = true;
                    }
                    else
                        handled = false;
                }
                case GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_Z -> {
                    if(input.method_74240()) {
                        textEditor.undo();
                        handled = true;
                    }
                    else
                        handled = false;
                }
                case GLFW.GLFW_KEY_Y -> {
                    if(input.method_74240()) {
                        textEditor.redo();
                        handled = true;
                    }
                    else
                        handled = false;
                }
                // With the method_74239 flag Enter inserts a line break. Otherwise it sends when
                // canSend allows, and returns false when it cannot.
                case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                    if(input.method_74239()) {
                        textEditor.insertNewLine();
                        handled = true;
                    }
                    else if(canSend()) {
                        ChatManager.getInstance().getChat().send();
                        reset();
                        handled = true;
                    }
                    else
                        handled = false;
                }
                case GLFW.GLFW_KEY_BACKSPACE, GLFW.GLFW_KEY_DELETE -> {
                    // Delete erases forward (+1) and Backspace backward (-1); the method_74240
                    // flag is passed to erase as its second argument.
                    int direction = input.method_74228() == GLFW.GLFW_KEY_DELETE ? 1 : -1;
                    textEditor.erase(direction, input.method_74240());
                    handled = true;
                }
                case GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_LEFT -> {
                    // With method_74240 the cursor jumps to the position getWordSkipPosition
                    // returns, otherwise it moves one step; method_74239 is passed as the second
                    // argument in both cases.
                    int direction = input.method_74228() == GLFW.GLFW_KEY_RIGHT ? 1 : -1;
                    if(input.method_74240())
                        textEditor.setCursor(textEditor.getWordSkipPosition(direction), input.method_74239());
                    else
                        textEditor.moveCursor(direction, input.method_74239());
                    handled = true;
                }
                case GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_UP -> {
                    int direction = input.method_74228() == GLFW.GLFW_KEY_UP ? -1 : 1;
                    textEditor.moveCursorVertical(direction, input.method_74239());
                    handled = true;
                }
                case GLFW.GLFW_KEY_HOME, GLFW.GLFW_KEY_END -> {
                    boolean start = input.method_74228() == GLFW.GLFW_KEY_HOME;
                    textEditor.setCursorInLine(input.method_74239(), start);
                    handled = true;
                }
                default -> {
                    if(input.method_74242()) { //copy
                        class_310.method_1551().field_1774.method_1455(textEditor.getSelection());
                        handled = true;
                    }
                    else if(input.method_74243()) { //paste
                        textEditor.insertText(class_310.method_1551().field_1774.method_1460());
                        handled = true;
                    }
                    else if(input.method_74244()) {     //cut
                        // Copying before cutSelection lets the clipboard receive the text that the
                        // cut removes.
                        class_310.method_1551().field_1774.method_1455(textEditor.getSelection());
                        textEditor.cutSelection();
                        handled = true;
                    }
                    else
                        handled = false;
                }
            }
            return handled;
        }
        return false;
    }

    /**
     * Inserts the typed input only when focused and method_74227 holds; otherwise returns false.
     */
    public boolean method_25400(class_11905 input) {
        if(textEditor.method_25370() && input.method_74227()) {
            textEditor.insertText(input.method_74226());
            return true;
        }
        return false;
    }

    @Override
    public void method_25365(boolean focused) {
        super.method_25365(focused);
        textEditor.method_25365(focused);
    }

    /**
     * Full content height: 8 lines give 80 px against the 50 px window.
     */
    public int getLinesHeight() {
        return inputState.getLines().size() * LINE_HEIGHT;
    }

    /**
     * Updates only the saved percentage in InputState; the scrollbar's own offset and percentage
     * are left as they are.
     */
    public void setScrollPercentage(double scrollPercentage) {
        inputState.setScrollPercentage(scrollPercentage);
    }

    /**
     * Keeps the scrollbar offset, the scrollbar percentage and the saved percentage consistent;
     * callers pass the percentage as offset / maxScroll.
     */
    public void setScrollPos(float scrollOffset, double scrollPercentage) {
        scrollbar.setScrollOffset(scrollOffset);
        scrollbar.setScrollPercentage(scrollPercentage);
        inputState.setScrollPercentage(scrollPercentage);
    }

    public Scrollbar getScrollbar() {
        return scrollbar;
    }

    /**
     * A 16 px white circle that shows a black square during an active backend call and the arrow
     * otherwise. When the bar cannot send, it is dimmed by a half-transparent overlay and returns
     * early, so the lighter hover shade is skipped.
     */
    public static class SendButton extends Button {
        private static final class_2960 ARROW_TEXTURE = class_2960.method_60655(Apex.NAMESPACE, "textures/ui/arrow.png");
        protected static final int SIZE = 16;

        public SendButton() {
            super(SIZE, SIZE);
        }

        @Override
        public void renderButton(class_332 context) {
            Renderer.drawCircle(context, x, y, width, height, 0xffffffff);
            if(BackendService.hasActiveCall())
                Renderer.drawRect(context, x + 5, y + 5, 6, 6, 0, 0xff000000);
            else {
                context.method_25290(class_10799.field_56883, ARROW_TEXTURE, x + 4, y + 4, 0, 0, 8, 8, 8, 8);
                // Looks the bar up through ChatScreen instead of holding a reference to it.
                if(!ChatScreen.getInstance().getInputBar().canSend()) {
                    if(isHovered)
                        context.method_74037(class_11876.field_62452);
                    Renderer.drawCircle(context, x, y, width, height, 0x80000000);
                    return;
                }
            }
            if(isHovered)
                Renderer.drawCircle(context, x, y, width, height, 0x60000000);
        }
    }
}
