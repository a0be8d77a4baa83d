/*
 * The main chat screen, reachable through a static instance that is set when the screen is
 * constructed or laid out and cleared by method_25432. Layout centers a menu capped at 520 by 320
 * that holds a header, sidebar, chat display and input bar. initializeDisplay recomputes the
 * display and input bar geometry whenever the sidebar's width changes. Each frame draws the frame
 * and borders, then the children, then the tasks children queued while drawing. Clicks go to an
 * open window first, then to open dropdowns, then to the child under the pointer.
 */
package org.evvirio.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_1109;
import net.minecraft.class_1144;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_364;
import net.minecraft.class_437;

import org.evvirio.gui.components.Widget;
import org.evvirio.gui.header.Header;
import org.evvirio.gui.inputBar.InputBar;
import org.evvirio.gui.sidebar.Sidebar;
import org.evvirio.render.Renderer;
import org.evvirio.utils.ColorUtils;
import org.joml.Vector4f;

public class ChatScreen extends class_437 {
    
    private static final class_310 CLIENT = class_310.method_1551();
    /**
     * Null before the first construction and after method_25432; the static helpers here check for
     * that.
     */
    private static ChatScreen INSTANCE;

    private static final int CHAT_WIDTH = 520;
    private static final int CHAT_HEIGHT = 320;

    private static final int HEADER_HEIGHT = 25;

    /**
     * Filled by children while they render and drained after them, so queued drawing lands on top;
     * it is cleared every frame.
     */
    private final List<Runnable> postRenderQueue = new ArrayList<>();

    /**
     * While any window is open, only the first entry receives clicks.
     */
    private final List<Widget> windows = new ArrayList<>();

    private int x;
    private int y;
    private int menuWidth;
    private int menuHeight;

    private Header header;
    private InputBar inputBar;
    private Sidebar sidebar;
    private ChatDisplay chatDisplay;

    public ChatScreen() {
        super(class_2561.method_30163("Chat"));
        INSTANCE = this;
    }

    @Override
    protected void method_25426() {
        INSTANCE = this;
        // The children were cleared before this runs, a resize included, so open windows go too.
        this.windows.clear();
        // The menu keeps at least 12 pixels clear on each side and 6 above and below: a
        // 400-pixel-wide window gives a 376-pixel menu at x = 12.
        this.menuWidth = Math.min(CHAT_WIDTH, this.field_22789 - 24);
        this.menuHeight = Math.min(CHAT_HEIGHT, this.field_22790 - 12);

        this.x = (this.field_22789 - this.menuWidth) / 2;
        this.y = (this.field_22790 - this.menuHeight) / 2;

        this.header = new Header();
        // The sidebar gets a quarter of the menu width and the full chat-area height under the
        // header.
        this.sidebar = new Sidebar(this.x, this.getTop(), (int) (this.menuWidth * 0.25f), this.getChatHeight());
        this.chatDisplay = new ChatDisplay();
        this.inputBar = new InputBar();

        this.method_37063(this.sidebar);
        this.method_37063(this.chatDisplay);
        this.method_37063(this.inputBar);

        this.method_37063(this.header);

        // Focus starts on the input bar, and the scroll position is kept.
        this.initializeDisplay(true, false);
    }

    public void initializeDisplay(boolean focusOnBar, boolean resetPosition) {
        // 初始化聊天显示区域
        int displayWidth = (int) (this.getChatWidth() * (this.sidebar.isExpanded() ? 0.8f : 0.68f));
        int displayX = this.getLeft() + (this.getChatWidth() - displayWidth) / 2;
        this.chatDisplay.init(displayX, this.getTop(), displayWidth, this.getChatHeight());
        if (resetPosition) {
            // The scroll position is kept unless resetPosition is true.
            this.chatDisplay.getScrollbar().reset();
        }

        // 初始化输入区域
        int barHeight = 26;
        // The 26-pixel input bar shares the display's x and width and sits InputBar.Y_OFFSET above
        // the menu's bottom.
        this.inputBar.init(displayX, this.getBottom() - barHeight - InputBar.Y_OFFSET, displayWidth, barHeight);
        if (focusOnBar) {
            this.method_25395(this.inputBar);
        }

        // 初始化头部区域
        this.header.init(this.x, this.y, this.menuWidth, HEADER_HEIGHT);
    }

    /**
     * Does nothing while no screen instance exists.
     */
    public static void updateDisplay(boolean focusOnBar, boolean resetPosition) {
        if (INSTANCE != null) {
            INSTANCE.initializeDisplay(focusOnBar, resetPosition);
        }

    }

    public static void updateSidebar() {
        if (INSTANCE != null) {
            INSTANCE.sidebar.init();
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // 绘制头部背景
        Renderer.drawRect(context, this.x, this.y, this.menuWidth, HEADER_HEIGHT, new Vector4f(8.0f, 0, 8.0f, 0), ColorUtils.applyBgOpacity(0xFF1F2227));
        // 绘制聊天显示区域
        Renderer.drawRect(context, this.getLeft(), this.y + HEADER_HEIGHT, this.getChatWidth(), this.getChatHeight(), new Vector4f(0, 8.0f, 0, this.sidebar.isExpanded() ? 0 : 8.0f), ColorUtils.applyBgOpacity(0xFF141519));
        // 绘制头部和聊天显示区域的分隔线
        context.method_51738(this.x, this.x + this.menuWidth - 1, this.y + HEADER_HEIGHT, 0xFF000000);

        // 绘制边框辉光效果
        Renderer.drawBorder(context, this.x + 1, this.y + 1, this.menuWidth - 2, this.menuHeight - 2, 7.0f, 2.0f, 0x10FFFFFF);
        // 绘制边框
        Renderer.drawBorder(context, this.x, this.y, this.menuWidth, this.menuHeight, 8.0f, 1.0f, 0xFF000000);

        super.method_25394(context, mouseX, mouseY, delta);
        // These run after the children have drawn, so queued tooltips appear above all of them;
        // clearing keeps a task from running twice.
        for (Runnable task : this.postRenderQueue) {
            task.run();
        }
        this.postRenderQueue.clear();
    }

    @Override
    public void method_25393() {
        // inputBar stays null until the layout has run once.
        if (this.inputBar != null) {
            this.inputBar.autoScroll();
        }
    }

    public void playDownSound() {
        class_1144 soundManager = CLIENT.method_1483();
        soundManager.method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f));
    }

    public void openWindow(Widget window) {
        this.windows.add(window);
        this.method_37063(window);
    }

    public void closeWindow(Widget window) {
        this.windows.remove(window);
        this.method_37066(window);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // While a window is open, every click goes to the first window and is reported as handled,
        // whatever it hits, and focus is cleared.
        if (!this.windows.isEmpty()) {
            this.windows.getFirst().method_25402(click, doubled);
            this.playDownSound();
            this.method_25395(null);
            return true;
        }

        // 处理头部下拉框点击事件
        // 处理sidebar中聊天列表下拉菜单点击事件
        if (this.header.dropdownClicked() || this.sidebar.isExpanded() && this.sidebar.getChatList().dropdownClicked(click.comp_4798(), click.comp_4799())) {
            // Open dropdowns take the click before any child is hit-tested, so a menu lying over
            // other widgets captures it; the sidebar's chat list counts only while the sidebar is
            // expanded.
            this.playDownSound();
            this.method_25395(null);
            return true;
        }

        Optional<class_364> optional = this.method_19355(click.comp_4798(), click.comp_4799());
        if (optional.isPresent()) {
            class_364 element = optional.get();
            if (element.method_25402(click, doubled)) {
                this.playDownSound();

                if (click.method_74245() == 0) {
                    this.method_25398(true);
                }
                // The child found by the hit test is cast to Widget, so a child of any other type
                // would throw here.
                if (((Widget) element).shouldFocus()) {
                    this.method_25395(element);
                }
                return true;
            }
        }
        // A click that nothing handled still clears focus and is reported as handled.
        this.method_25395(null);
        return true;
    }

    @Override
    public void method_25432() {
        INSTANCE = null;
    }

    public int getChatWidth() {
        // The expanded sidebar's width is taken out of the chat area, and getLeft shifts right by
        // the same amount.
        return this.sidebar.isExpanded() ? this.menuWidth - this.sidebar.getWidth() : this.menuWidth;
    }

    public int getChatHeight() {
        return this.menuHeight - HEADER_HEIGHT;
    }

    public int getLeft() {
        return this.sidebar.isExpanded() ? this.x + this.sidebar.getWidth() : this.x;
    }

    public int getRight() {
        return this.x + this.menuWidth;
    }

    public int getTop() {
        return this.y + HEADER_HEIGHT;
    }

    public int getBottom() {
        return this.y + this.menuHeight;
    }

    public ChatDisplay getChatDisplay() {
        return this.chatDisplay;
    }

    public InputBar getInputBar() {
        return this.inputBar;
    }

    public void queuePostRender(Runnable renderTask) {
        this.postRenderQueue.add(renderTask);
    }

    public static void openScreen() {
        CLIENT.method_63588(() -> CLIENT.method_1507(new ChatScreen()));
    }

    public static ChatScreen getInstance() {
        return INSTANCE;
    }
}
