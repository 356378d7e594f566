/*
 * A draggable floating circle that opens a pinned shortcut list on tap, starts an options screen
 * on long press and fades back to a dimmed style after touches. OverlayService's touch callbacks
 * drive it: onTouchDown cancels the fade and applies the full style, onTouchMove moves the view
 * through updatePosition and forwards events as "highlightFilter" broadcasts while the option menu
 * is open, and onTouchUp either broadcasts "killFilter" or saves a changed position, then
 * schedules the fade. applyStyle is where colors and sizes reach the circle, root and menu
 * layouts. alphaColor, alphaColorDim and circleSize hold the dimmed values that hideHandler
 * restores.
 */
package com.dorvitra.shortcuts.interactive;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvitra.shortcuts.core.OverlayService;
import com.dorvitra.shortcuts.core.OverlayView;
import com.dorvitra.shortcuts.interactive.Utils.Utils;
import com.dorvitra.shortcuts.interactive.activities.OptionActivity;
import com.dorvitra.shortcuts.interactive.adapters.AppShortcutAdapter;
import com.dorvitra.shortcuts.interactive.definitions.Definitions;
import com.dorvitra.shortcuts.interactive.objects.PInfo;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class ToolboxOverlayView extends OverlayView {

    private View rootView;
    private LinearLayout circleLayout;
    private LinearLayout sliceLayoutOne;
    private LinearLayout sliceLayoutTwo;
    private LinearLayout sliceLayoutThree;
    private LinearLayout menuLayout;
    /**
     * Held while updatePosition writes the layout; a call that finds it held returns at once
     * instead of waiting.
     */
    ReentrantLock positionLock = new ReentrantLock();

    private ListView shortcutListView;
    private AppShortcutAdapter shortcutAdapter;

    private List<PInfo> shortcuts;
    /**
     * Static, so the flag is shared by every instance of this view.
     */
    private static boolean released = false;

    /**
     * Last position either saved or sent in "killFilter"; onTouchUp compares against it so an
     * unmoved circle is not saved again.
     */
    private int lastX = 0;
    private int lastY = 0;

    /**
     * Gates applyStyle's resizing of the root view's width.
     */
    private boolean rootSized = false;

    private boolean animationEnabled = Utils.getBoolPref("c_animation", true);
    private boolean vibrationEnabled = Utils.getBoolPref("c_vibration", true);

    /**
     * Stored toolbox color at full alpha, used for the active style while touched or highlighted.
     */
    public int toolboxColorOpaque = Utils.withAlphaPercent(Utils.getIntPrefWithDefault("toolbox_color", 0x00FFFFFF), 100);
    public int toolboxColor = Utils.getIntPrefWithDefault("toolbox_color", 0x00FFFFFF);
    public int listColor = Utils.getIntPrefWithDefault("toolbox_list_color", Definitions.whiteTint);
    public boolean lockOnScreen = Utils.getBoolPref("lockOnScreen", false);
    public int greyColor = Utils.withAlphaPercent(0x00DCDCDC, 100);

    /**
     * Dimmed colors and the resting circle size, computed in setupViews and reapplied by
     * hideHandler.
     */
    int alphaColor;
    int alphaColorDim;
    int alphaGrayColor;
    int circleSize;

    private Animation showAnimation = AnimationUtils.loadAnimation(ToolboxApplication.appContext, R.anim.translate);

    private Handler mainHandler = new Handler();


    /**
     * Each message restores the dimmed colors at circleSize, without the +7 used while active, and
     * with saveValues false so nothing collapses. When the option menu is open the style is left
     * as it is.
     */
    private Handler hideHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
        if (!optionMenuShown) {
            applyStyle(alphaColor, alphaColorDim, 0, circleSize, false);
        }
        return false;
       }
    });

    public ToolboxOverlayView(OverlayService overlayService) {
        super(overlayService);
        rootSized = true;
    }


    /**
     * Expanding rotates the circle from 0 to 90 degrees, collapsing hides the list and rotates
     * from 270 back to 0. Each onAnimationEnd clears the animation and sets the end angle as the
     * view's rotation so it stays there. The duration drops to 0 when animations are off or the
     * adapter reports more items.
     */
    private void animateExpand(final boolean expand) {

        if (expand) {
            circleLayout.setRotation(0f);
            Animation anim = AnimationUtils.loadAnimation(ToolboxApplication.appContext, R.anim.rotate_35b);
            if (!animationEnabled || shortcutAdapter.hasMoreItems())
                anim.setDuration(0);
            // Saves the list's scroll position before it is shown again.
            if(shortcutAdapter != null)
                shortcutAdapter.saveScrollPosition();
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    circleLayout.clearAnimation();
                    circleLayout.setRotation(90f);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
            circleLayout.startAnimation(anim);
        } else {
            hideList();
            circleLayout.setRotation(270f);
            Animation anim = AnimationUtils.loadAnimation(ToolboxApplication.appContext, R.anim.rotate_35a);
            if (!animationEnabled || shortcutAdapter.hasMoreItems())
                anim.setDuration(0);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    circleLayout.clearAnimation();
                    circleLayout.setRotation(0f);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
            circleLayout.startAnimation(anim);
        }

    }

    private void hideList() {
        menuLayout.setVisibility(View.GONE);
    }

    private final Runnable positionUpdater = new Runnable() {
        public void run() {
            updatePosition();
        }
    };

    private Handler delayHandler = new Handler();

    /**
     * Target is the raw touch point minus where the finger grabbed the view: raw (500, 800) with
     * offset (40, 60) gives (460, 740). Nothing is written when the target equals the current
     * params.
     */
    final void updatePosition() {

        int x = (int) (touchRawX - touchOffsetX);
        int y = (int) (touchRawY - touchOffsetY);
     
        // released is true from touch-up until the next touch-down, so a late call cannot move the
        // view after release.
        if (positionLock.isLocked() || released)
            return;
       
        if (x != params.x || y != params.y) {
            positionLock.lock();
            updateLayout();
            params.x = x;
            params.y = y;
            positionLock.unlock();
        }

    }

    /**
     * color or dimmed of -999 skips that change, and size is in dp, ignored when not positive.
     * With saveValues the list collapses first and the colors and size become the stored values
     * that hideHandler reapplies. Example: size 24 at density 2.0 gives 48 px for the circle's
     * height and width, the root width and the menu width.
     */
    public final void applyStyle(int color, int dimmed, int listColor, int size, boolean saveValues) {

        if(saveValues)
            collapse();

        if (color != -999 && saveValues) {
            alphaColor = color;
            alphaColorDim = dimmed;
            this.listColor = listColor;
        }

        // mutate gives this drawable its own state, so setColor does not change other users of the
        // same background resource.
        GradientDrawable gdMain = (GradientDrawable) circleLayout.getBackground().mutate();
        if (color != -999)
            gdMain.setColor(color);
        int pxSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());

        if(pxSize > 0)
            try {
                circleLayout.getLayoutParams().height = pxSize;
                circleLayout.getLayoutParams().width = pxSize;
            } catch (Exception ignore) {

            }

        if (rootSized && rootView.getLayoutParams() != null && size > 0 && pxSize > 0)
            rootView.getLayoutParams().width = pxSize;
        updateLayout();
        if (size > 0 && saveValues) {
            circleSize = size;
        }
        gdMain.invalidateSelf();

        if (dimmed != -999) {
            GradientDrawable gd = (GradientDrawable) rootView.getBackground().mutate();
            gd.setColor(dimmed);
            gd.invalidateSelf();
        }

        if(menuLayout != null && menuLayout.getLayoutParams() != null && pxSize > 0)
            menuLayout.getLayoutParams().width = pxSize;
    }

    /**
     * Both branches update lastX and lastY so the next touch-up compares against this position.
     */
    @Override
    protected final void onTouchUp(MotionEvent event) {

        released = true;

        if(optionMenuShown)
        {
            // While the option menu is open, the touch-up goes to listeners as a "killFilter"
            // broadcast with the event and final position, and the menu state is cleared.
            Intent senderIntentAction = new Intent("killFilter");
            senderIntentAction.putExtra("event", event);
            senderIntentAction.putExtra("paramX", params.x);
            senderIntentAction.putExtra("paramY", params.y);
            lastX = params.x;
            lastY = params.y;

            ToolboxApplication.appContext.sendBroadcast(senderIntentAction);
            optionMenuShown = false;
        } else if(lastX != params.x || lastY != params.y) {
            Utils.saveCirclePosition(params.x, params.y);
            lastX = params.x;
            lastY = params.y;
        }

        scheduleAutoHide();
    }

    /**
     * Reads the style preferences and binds the shortcut list. alphaColorDim uses one fifth of the
     * transparency percent, so the default 40 gives 8 percent. The +7 makes the active circle
     * larger than the resting circleSize.
     */
    @Override
    protected final void setupViews(OverlayService overlayService) {
        rootView = this.getRootView();
        rootView.setBackgroundResource(R.drawable.dim_shape);
        menuLayout = this.findViewById(R.id.menuLayout);
        circleLayout = this.findViewById(R.id.circleLayout);
        sliceLayoutOne = this.findViewById(R.id.sliceLayoutOne);
        sliceLayoutTwo = this.findViewById(R.id.sliceLayoutTwo);
        sliceLayoutThree = this.findViewById(R.id.sliceLayoutThree);

        circleSize = Utils.percentToCircleSize(Utils.getIntPrefWithDefault("c_size", 17));
        int transparency = Utils.getIntPrefWithDefault("c_transparency", 40);

        toolboxColorOpaque = Utils.withAlphaPercent(Utils.getIntPrefWithDefault("toolbox_color", 0x00FFFFFF), 100);
        toolboxColor = Utils.getIntPrefWithDefault("toolbox_color", 0x00FFFFFF);
        listColor = Utils.getIntPrefWithDefault("toolbox_list_color", Definitions.whiteTint);
        greyColor = Utils.withAlphaPercent(0x00DCDCDC, 100);
        lockOnScreen = Utils.getBoolPref("lockOnScreen", false);
        alphaColor = Utils.withAlphaPercent(toolboxColor, transparency);
        alphaColorDim = Utils.withAlphaPercent(0, (transparency * 20/100));
        alphaGrayColor = Utils.withAlphaPercent(0x00DCDCDC, transparency);

        applyStyle(toolboxColorOpaque, listColor, 0, (circleSize + 7), false);
        // The adapter gets the application's own shortcutList object, not a new list.
        shortcuts = ((ToolboxApplication) overlayService.getApplication()).shortcutList;

        shortcutListView = findViewById(R.id.pinnedList);
        shortcutAdapter = new AppShortcutAdapter(overlayService, shortcutListView, shortcuts, menuLayout);
        shortcutListView.setAdapter(shortcutAdapter);

    }

    @Override
    public final void setHighlighted(boolean highlighted) {
        if (highlighted)
            applyStyle(toolboxColorOpaque,  listColor, listColor, (circleSize + 7), false);
        else {
            scheduleAutoHide();
        }
    }

    public final void setEffectsEnabled(boolean animation, boolean vibration) {
        this.animationEnabled = animation;
        this.vibrationEnabled = vibration;
    }

    @Override
    protected final void onTouchMove(MotionEvent event) {

        // follow the finger unless locked on screen while the option menu is closed
        if(!lockOnScreen || optionMenuShown)
            updatePosition();

        // Posting to mainHandler sends the broadcast on a later turn of the main loop, after this
        // method returns.
        if(optionMenuShown)
            mainHandler.post(new SendHighlight(event));

        // Dragging while the list is open closes it, since animateExpand(false) also hides the
        // list.
        if (menuLayout.getVisibility() == View.VISIBLE) {
            animateExpand(false);
        }
    }



    @Override
    public final void refreshShortcuts() {
        ((BaseAdapter) shortcutListView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Cancels any pending fade so the circle keeps its full style while held.
     */
    @Override
    protected final void onTouchDown() {

        released = false;
        applyStyle(toolboxColorOpaque, listColor, 0, circleSize + 7, false);
        hideHandler.removeCallbacksAndMessages(null);

    }

    /**
     * Does nothing unless the list is visible. It resets the list to its first row, invalidates
     * the adapter, runs the collapse rotation and schedules the fade.
     */
    @Override
    public final void collapse() {

        if (menuLayout.getVisibility() == View.VISIBLE) {
            hideList();
            shortcutListView.setSelection(0);
            shortcutAdapter.notifyDataSetInvalidated();
            animateExpand(false);
            setHighlighted(false);
        }
    }

    /**
     * The "c_hideOnLongPress" preference picks the action: hide the app, or start OptionActivity
     * with the circle's pixel size. FLAG_ACTIVITY_NEW_TASK is needed because the start uses the
     * application context. Setting optionMenuShown makes later moves send highlight broadcasts and
     * the next touch-up send "killFilter". Both paths return true.
     */
    @Override
    public final boolean onLongPress() {

        if(!Utils.getBoolPref("c_hideOnLongPress", false)) {
            if (!optionMenuShown) {
                Intent intent = new Intent(ToolboxApplication.appContext, OptionActivity.class);
                intent.putExtra("circleHeight", this.circleLayout.getHeight());
                intent.putExtra("circleWidth", this.circleLayout.getWidth());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ToolboxApplication.appContext.startActivity(intent);
                hideList();
                animateExpand(false);
                if (vibrationEnabled)
                    vibrator.vibrate(20);

                applyStyle(toolboxColorOpaque, Definitions.whiteTint, 0, circleSize + 7, false);
                optionMenuShown = true;
            }
        } else {
            if (vibrationEnabled)
                vibrator.vibrate(20);
            Utils.setAppHiddenState(true, true);
        }

        return true;
    }


    /**
     * Toggles the list. Opening cancels any pending fade so the highlighted style stays while the
     * list is shown, and the slide-in plays only when animations are on and the adapter reports no
     * more items.
     */
    @Override
    public final boolean onSingleTap() {

        if (!isListVisible()) {
            menuLayout.setVisibility(View.VISIBLE);
            if (vibrationEnabled)
                vibrator.vibrate(20);
            if (animationEnabled && !shortcutAdapter.hasMoreItems())
                menuLayout.startAnimation(showAnimation);
            animateExpand(true);
            setHighlighted(true);
            hideHandler.removeCallbacksAndMessages(null);

        }  else {
            collapse();
        }


        return true;
    }

    /**
     * Carries one MotionEvent into a "highlightFilter" broadcast; MotionEvent is Parcelable, so it
     * can travel as an Intent extra.
     */
    public static class SendHighlight implements Runnable {

        private MotionEvent event;

        public SendHighlight(MotionEvent event) {
            this.event = event;
        }

        @Override
        public void run() {
            Intent senderIntentAction = new Intent("highlightFilter");
            senderIntentAction.putExtra("event", this.event);

            ToolboxApplication.appContext.sendBroadcast(senderIntentAction);
        }
    }

    public final boolean isListVisible() {
        return menuLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Clearing first leaves at most one pending message, so repeated calls push the dimming to
     * 1500 ms after the latest call.
     */
    public final void scheduleAutoHide(){

        hideHandler.removeCallbacksAndMessages(null);
            hideHandler.sendMessageDelayed(new Message(), 1500);

    }

}
