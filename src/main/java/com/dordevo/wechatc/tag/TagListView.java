package com.dordevo.wechatc.tag;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordevo.wechatc.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Label chips laid out in wrapping rows. setTags shows one TagView per Tag (a copy of the list is
 * kept). With checking enabled a tap checks or unchecks the tag: in single-choice mode (the
 * default) checking one unchecks the one checked before. Every change of a checked state made by
 * a tap or by setChecked goes to the OnTagCheckedChangedListener; a tap then also goes to the
 * OnTagClickListener. Tag.setChecked on a shown tag updates its chip without calling listeners.
 */
public class TagListView<T> extends ViewGroup implements Tag.OnModelCheckedListener {

    private final List<Tag<T>> mTags = new ArrayList<>();
    private final List<TagView> mTagViews = new ArrayList<>();
    private final ArrayList<Integer> mCheckedList = new ArrayList<>();
    private int mCurrentChecked = -1;

    private boolean mSingleChoice = true;
    private boolean mCheckEnable;
    private int mTagRes = R.layout.widget_layout_tag;
    private int mTagBackgroundRes;
    private int mTagTextColorRes;

    private final int mHorizontalSpacing;
    private final int mVerticalSpacing;

    private OnTagClickListener mOnTagClickListener;
    private OnTagCheckedChangedListener mOnTagCheckedChangedListener;

    private final OnClickListener mTagClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = mTagViews.indexOf(v);
            if (index < 0) {
                return;
            }
            Tag<T> tag = mTags.get(index);
            if (mCheckEnable) {
                changeChecked(index, !tag.isChecked());
            }
            if (mOnTagClickListener != null) {
                mOnTagClickListener.onTagClick(mTagViews.get(index), tag);
            }
        }
    };

    public TagListView(Context context) {
        this(context, null);
    }

    public TagListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mHorizontalSpacing = (int) (8 * density + 0.5f);
        mVerticalSpacing = (int) (8 * density + 0.5f);
    }

    /**
     * Shows the tags, not checkable (taps only reach the OnTagClickListener).
     */
    public void setTags(List<? extends Tag> tags) {
        setTags(tags, false);
    }

    /**
     * Shows the tags; checkEnable lets taps check and uncheck them. Their current checked states
     * are shown as they are.
     */
    @SuppressWarnings("unchecked")
    public void setTags(List<? extends Tag> tags, boolean checkEnable) {
        for (Tag<T> old : mTags) {
            if (old.modelListener == this) {
                old.modelListener = null;
            }
        }
        removeAllViews();
        mTags.clear();
        mTagViews.clear();
        mCheckedList.clear();
        mCurrentChecked = -1;
        mCheckEnable = checkEnable;
        if (tags == null) {
            return;
        }
        for (Tag tag : tags) {
            if (tag == null) {
                continue;
            }
            mTags.add((Tag<T>) tag);
            tag.modelListener = this;
            View root = LayoutInflater.from(getContext()).inflate(mTagRes, this, false);
            TagView tagView = findTagView(root);
            if (tagView == null) {
                // The layout has no TagView: the default chip stands in.
                root = tagView = (TagView) LayoutInflater.from(getContext())
                        .inflate(R.layout.widget_layout_tag, this, false);
            }
            tagView.setText(tag.getTitle());
            tagView.setChecked(tag.isChecked());
            applyStyle(tagView);
            tagView.setOnClickListener(mTagClickListener);
            mTagViews.add(tagView);
            addView(root);
            if (tag.isChecked()) {
                mCheckedList.add(mTags.size() - 1);
                mCurrentChecked = mTags.size() - 1;
            }
        }
    }

    private static TagView findTagView(View view) {
        if (view instanceof TagView) {
            return (TagView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TagView found = findTagView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The tags shown, in order (the list this view works on).
     */
    public List getTags() {
        return mTags;
    }

    /**
     * Checks or unchecks a shown tag (found as the same object, else an equal one) and calls the
     * OnTagCheckedChangedListener when its state changes. In single-choice mode checking it first
     * unchecks the others.
     */
    public void setChecked(Tag tag, boolean checked) {
        int index = indexOf(tag);
        if (index >= 0) {
            changeChecked(index, checked);
        }
    }

    private int indexOf(Tag tag) {
        for (int i = 0; i < mTags.size(); i++) {
            if (mTags.get(i) == tag) {
                return i;
            }
        }
        return mTags.indexOf(tag);
    }

    private void changeChecked(int index, boolean checked) {
        if (checked && mSingleChoice) {
            for (Integer other : new ArrayList<>(mCheckedList)) {
                if (other != index) {
                    changeChecked(other, false);
                }
            }
        }
        Tag<T> tag = mTags.get(index);
        if (tag.isChecked() == checked) {
            return;
        }
        // Tag.setChecked calls onModelChecked, which updates the chip and the checked list.
        tag.setChecked(checked);
        if (tag.modelListener != this) {
            onModelChecked(tag);
        }
        if (mOnTagCheckedChangedListener != null) {
            mOnTagCheckedChangedListener.onTagCheckedChanged(mTagViews.get(index), tag);
        }
    }

    @Override
    public void onModelChecked(Tag tag) {
        int index = indexOf(tag);
        if (index < 0) {
            return;
        }
        boolean checked = tag.isChecked();
        mTagViews.get(index).setChecked(checked);
        Integer boxed = index;
        if (checked) {
            if (!mCheckedList.contains(boxed)) {
                mCheckedList.add(boxed);
                Collections.sort(mCheckedList);
            }
            mCurrentChecked = index;
        } else {
            mCheckedList.remove(boxed);
            if (mCurrentChecked == index) {
                mCurrentChecked = mCheckedList.isEmpty() ? -1 : mCheckedList.get(mCheckedList.size() - 1);
            }
        }
    }

    /**
     * Indexes (into getTags) of the checked tags, ascending. The list is live: copy it before
     * unchecking tags while walking it.
     */
    public ArrayList<Integer> getCheckedList() {
        return mCheckedList;
    }

    /**
     * Index of the tag checked last and still checked (the only one in single-choice mode), or -1.
     */
    public int getCurrentChecked() {
        return mCurrentChecked;
    }

    public boolean isSingleChoice() {
        return mSingleChoice;
    }

    public void setSingleChoice(boolean singleChoice) {
        mSingleChoice = singleChoice;
    }

    /**
     * Layout inflated for each chip; its root (or a child) must be a TagView, else the default
     * chip (widget_layout_tag) is used. Applies to the next setTags.
     */
    public void setTagRes(int layoutRes) {
        mTagRes = layoutRes;
    }

    /**
     * Background drawable of every chip (a selector with state_checked shows the checked state).
     */
    public void setTagViewBackgroundRes(int drawableRes) {
        mTagBackgroundRes = drawableRes;
        for (TagView tagView : mTagViews) {
            applyStyle(tagView);
        }
    }

    /**
     * Text colour of every chip: a colour, or a colour selector (from color/ or drawable/).
     */
    public void setTagViewTextColorRes(int colorRes) {
        mTagTextColorRes = colorRes;
        for (TagView tagView : mTagViews) {
            applyStyle(tagView);
        }
    }

    private void applyStyle(TagView tagView) {
        if (mTagBackgroundRes != 0) {
            tagView.setBackgroundResource(mTagBackgroundRes);
        }
        if (mTagTextColorRes != 0) {
            ColorStateList colors = null;
            try {
                colors = ContextCompat.getColorStateList(getContext(), mTagTextColorRes);
            } catch (RuntimeException e) {
                // not a colour or colour selector: keep the current colour
            }
            if (colors != null) {
                tagView.setTextColor(colors);
            }
        }
    }

    /**
     * The chip showing this tag (a TagView), or null.
     */
    public View getViewByTag(Tag tag) {
        int index = indexOf(tag);
        return index < 0 ? null : mTagViews.get(index);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    public void setOnTagCheckedChangedListener(OnTagCheckedChangedListener listener) {
        mOnTagCheckedChangedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        boolean firstLine = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (lineWidth > 0 && lineWidth + mHorizontalSpacing + childWidth > maxLineWidth) {
                totalHeight += lineHeight + (firstLine ? 0 : mVerticalSpacing);
                firstLine = false;
                usedWidth = Math.max(usedWidth, lineWidth);
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? mHorizontalSpacing : 0) + childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        if (lineWidth > 0) {
            totalHeight += lineHeight + (firstLine ? 0 : mVerticalSpacing);
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : usedWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mVerticalSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth + mHorizontalSpacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    public interface OnTagClickListener {
        void onTagClick(TagView tagView, Tag tag);
    }

    public interface OnTagCheckedChangedListener {
        void onTagCheckedChanged(TagView tagView, Tag tag);
    }
}
