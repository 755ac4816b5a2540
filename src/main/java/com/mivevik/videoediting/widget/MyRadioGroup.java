/*
 * A LinearLayout that keeps one RadioButton checked among its direct RadioButton children and one
 * RadioButton inside each child ViewGroup. A hierarchy listener hooks a shared checked-change
 * listener onto each such button as it is added, and addView records a button that arrives already
 * checked. When a button becomes checked, the listener unchecks the previous one with
 * ignoreCheckChange set so that button's own callback returns early. It then stores the new id and
 * notifies the OnCheckedChangedListener.
 */
package com.mivevik.videoediting.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public class MyRadioGroup extends LinearLayout {

    /**
     * -1 means no selection; otherwise this holds the id of the button last recorded as checked.
     */
    private int checkedId = -1;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private HierarchyListener hierarchyListener;
    private OnCheckedChangedListener onCheckedChangeListener;
    // For recursive call-backs avoidance.
    private boolean ignoreCheckChange = false;

    /**
     * Built in code, the group stacks vertically; the XML constructor leaves orientation to the
     * layout attributes.
     */
    public MyRadioGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
        initListeners();
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    private void initListeners() {
        checkedChangeListener = new CheckedChangeListener();
        hierarchyListener = new HierarchyListener();
        // Installed through super because this class's own setter only stores a delegate.
        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener onHierarchyChangeListener) {
        // the user listener is delegated to our hierarchy listener, to be called from there
        hierarchyListener.delegate = onHierarchyChangeListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // checks the appropriate radio button as requested in the XML file
        if (checkedId != -1) {
            // Checks the recorded button with callbacks muted, then reports the id to the listener
            // again.
            ignoreCheckChange = true;
            setRadioButtonChecked(checkedId, true);
            ignoreCheckChange = false;
            setCheckedId(checkedId);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A button added already checked replaces the previous selection: the old one is unchecked
        // with callbacks muted so its listener does not record it, then the new id is stored and
        // reported. This runs before super.addView, so the hierarchy listener has not attached
        // yet.
        if (child instanceof RadioButton) {
            final RadioButton button = (RadioButton) child;
            if (button.isChecked()) {
                ignoreCheckChange = true;
                if (checkedId != -1) {
                    setRadioButtonChecked(checkedId, false);
                }
                ignoreCheckChange = false;
                setCheckedId(button.getId());
            }
        } else if (child instanceof ViewGroup) {
            // For a child ViewGroup, only the one button that findRadioButton returns is
            // considered.
            final RadioButton button = findRadioButton((ViewGroup) child);
            if (button != null && button.isChecked()) {
                ignoreCheckChange = true;
                if (checkedId != -1) {
                    setRadioButtonChecked(checkedId, false);
                }
                ignoreCheckChange = false;
                setCheckedId(button.getId());
            }
        }
        super.addView(child, index, params);
    }

    /**
     * Depth-first search in child order that keeps overwriting its result, so it returns the last
     * RadioButton found; e.g. a row holding buttons A then B yields B, and null when there is
     * none.
     */
    public RadioButton findRadioButton(ViewGroup child) {
        RadioButton button = null;
        for (int i = 0, count = child.getChildCount(); i < count; i++) {
            if (child.getChildAt(i) instanceof RadioButton) {
                button = (RadioButton) child.getChildAt(i);
            } else if (child.getChildAt(i) instanceof ViewGroup) {
                RadioButton nested = findRadioButton((ViewGroup) child.getChildAt(i));
                if (nested != null) {
                    button = nested;
                }
            }
        }
        return button;
    }

    /**
     * Notifies on every call, even when the id equals the current one.
     */
    private void setCheckedId(int id) {
        checkedId = id;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checkedId);
        }
    }

    /**
     * findViewById searches the whole subtree, so nested buttons are reached; an id that is not
     * found or not on a RadioButton is ignored.
     */
    private void setRadioButtonChecked(int id, boolean checked) {
        final View radioButton = findViewById(id);
        if (radioButton != null && radioButton instanceof RadioButton) {
            ((RadioButton) radioButton).setChecked(checked);
        }
    }

    /**
     * <p>Returns the identifier of the selected radio button in this group.
     * Upon empty selection, the returned value is -1.</p>
     *
     * @return the unique id of the selected radio button in this group
     */
    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    /**
     * <p>Register a callback to be invoked when the checked radio button
     * changed in this group.</p>
     *
     * @param listener the callback to call on checked state change
     */
    public void setOnCheckedChangeListener(OnCheckedChangedListener listener) {
        onCheckedChangeListener = listener;
    }

    /**
     * Children inflated from XML get this class's LayoutParams, whose missing width or height
     * defaults to WRAP_CONTENT.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Only this class's LayoutParams count as valid here.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return MyRadioGroup.class.getName();
    }

    public interface OnCheckedChangedListener {
        public void onCheckedChanged(MyRadioGroup group, int checkedId);
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        @Override
        protected void setBaseAttributes(TypedArray a,
                                         int widthAttr, int heightAttr) {

            // Replaces the base behaviour, which requires layout_width and layout_height, so a
            // child lacking either gets WRAP_CONTENT instead of failing inflation.
            if (a.hasValue(widthAttr)) {
                width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr)) {
                height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }

    }

    /**
     * Shared by every managed button; the guard returns at once for callbacks caused by the
     * group's own unchecking, and otherwise the previous button is unchecked and the calling
     * button's id is stored.
     */
    private class CheckedChangeListener
            implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            if (ignoreCheckChange) {
                return;
            }
            ignoreCheckChange = true;
            if (checkedId != -1) {
                setRadioButtonChecked(checkedId, false);
            }
            ignoreCheckChange = false;

            int id = buttonView.getId();
            setCheckedId(id);
        }
    }

    /**
     * Keeps the group's hook installed while still forwarding to any listener set through
     * setOnHierarchyChangeListener, which runs after the group's own handling.
     */
    private class HierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        private OnHierarchyChangeListener delegate;

        @Override
        public void onChildViewAdded(View parent, View child) {
            // Only direct children are handled; a button with no id gets its hashCode as its id so
            // that checkedId can refer to it.
            if (parent == MyRadioGroup.this && (child instanceof RadioButton)) {
                int id = child.getId();
                // generates an id if it's missing
                if (id == View.NO_ID) {
                    id = child.hashCode();
                    child.setId(id);
                }
                ((RadioButton) child).setOnCheckedChangeListener(checkedChangeListener);
            } else if (parent == MyRadioGroup.this && (child instanceof ViewGroup)
                    && findRadioButton((ViewGroup) child) != null) {
                RadioButton button = findRadioButton((ViewGroup) child);
                int id = button.getId();
                // generates an id if it's missing
                if (id == View.NO_ID) {
                    id = button.hashCode();
                    button.setId(id);
                }
                button.setOnCheckedChangeListener(checkedChangeListener);
            }
            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            // Detaching the listener stops a removed button from changing the group's selection;
            // checkedId is left as it is.
            if (parent == MyRadioGroup.this && child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(null);
            } else if (parent == MyRadioGroup.this && child instanceof ViewGroup
                    && findRadioButton((ViewGroup) child) != null) {
                findRadioButton((ViewGroup) child).setOnCheckedChangeListener(null);
            }
            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }

    }

}
