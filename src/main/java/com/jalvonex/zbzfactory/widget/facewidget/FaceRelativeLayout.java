/*
 * Builds an emoji picker around a comment box after inflation: one GridView page per face list
 * from EmojiManager, a ViewPager over them, a tab per category and dots for the pages of the
 * current category. Each category's getFaceCount() serves as its page count, and tab jumps, dot
 * positions and tab highlighting all derive from consecutive per-category page ranges. Face taps
 * insert a span at the cursor within maxLength or act as delete, and the face button toggles the
 * panel against the keyboard. With a single category the ll_cata view is hidden.
 */
package com.jalvonex.zbzfactory.widget.facewidget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalroVia.logging.AssetUtil;
import com.jalroVia.logging.ViewUtils;
import com.jalroVia.ui.BaseActivity;
import com.jalvonex.zbzfactory.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板
 */
public class FaceRelativeLayout extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Context context;
    /**
     * Created fresh in buildGrids; page i here pairs with gridAdapters entry i.
     */
    private ArrayList<View> pageViews;
    /**
     * The manager's own list objects; a global page index selects one face list.
     */
    private List<List<Face>> emojiPages;
    private List<EmojiCategory> categories;
    /**
     * Dots for the current category's pages only.
     */
    private List<ImageView> dots = new ArrayList<>();
    private ViewPager viewPager;
    private View panel;
    private List<FaceGridAdapter> gridAdapters;
    /**
     * Last selected pager page; onItemClick picks its adapter by this.
     */
    private int currentPage = 0;
    private int currentDot = 0;
    private EditText editText;
    private LinearLayout dotContainer;
    /**
     * Limit on trimmed text length plus span length for an insert.
     */
    private int maxLength = 140;
    private FacePanelListener panelListener;
    private ArrayList<View> tabViews = new ArrayList<>();

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setPanelListener(FacePanelListener listener) {
        this.panelListener = listener;
    }

    public FaceRelativeLayout(Context context) {
        super(context);
        this.context = context;
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // EmojiManager must already hold non-null lists, because initViews and bindViews call
        // categories.size().
        emojiPages = EmojiManager.getInstance().emojiLists;
        categories = EmojiManager.getInstance().categories;
        initViews();
    }

    private void initViews() {
        bindViews();
        buildGrids();
        // With no categories the pager gets no adapter and no tabs or dots are made.
        if (categories.size() > 0) {
            buildDots(categories.get(0));
            setupPager();
            buildCategoryTabs();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles taps on the edit text (id comment) and on btn_face.
        switch (v.getId()) {
            case R.id.comment: {
                if (panel.getVisibility() == View.VISIBLE) {
                    panel.setVisibility(View.GONE);
                }
            }
            break;
            case R.id.btn_face: {
                // Keyboard hidden and focus dropped before the toggle, whichever way it goes.
                ViewUtils.hideKeyboard(editText, context);
                editText.clearFocus();
                if (panel.getVisibility() == View.VISIBLE) {
                    panel.setVisibility(View.GONE);
                } else {
                    panel.setVisibility(View.VISIBLE);
                }
            }
            break;
            default:
                break;
        }
    }


    /**
     * True only when the panel was visible and this call hid it.
     */
    public boolean hidePanel() {
        if (panel.getVisibility() == View.VISIBLE) {
            panel.setVisibility(GONE);
            return true;
        }
        return false;
    }

    private void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_contains);
        editText = (EditText) findViewById(R.id.comment);
        dotContainer = (LinearLayout) findViewById(R.id.iv_image);

        editText.setOnClickListener(this);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus gained any way other than a click also closes the panel.
                if (hasFocus && panel.getVisibility() == View.VISIBLE) {
                    panel.setVisibility(View.GONE);
                }
            }
        });
        findViewById(R.id.btn_face).setOnClickListener(this);

        panel = findViewById(R.id.ll_facechoose);
        // categories is already set by onFinishInflate, so this check can hide ll_cata when there
        // is exactly one category.
        if (categories.size() == 1) {
            findViewById(R.id.ll_cata).setVisibility(GONE);
        }
    }

    private void buildCategoryTabs() {
        // The container is not cleared, so each call appends a further full set of tabs.
        LinearLayout tabContainer = (LinearLayout) findViewById(R.id.linearLayoutMenu);
        for (int i = 0; i < categories.size(); i++) {
            ImageView img = new ImageView(context);
            img.setBackgroundResource(R.drawable.emoji_cata_bg_selector);
            img.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.getColumnWidth(context, 6), ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            Drawable drawable = AssetUtil.loadDrawable(context, "emoji/" + categories.get(i).getFolder() + "/icon.png");
            img.setImageDrawable(drawable);
            tabViews.add(img);
            tabContainer.addView(img);
            // A tap jumps the pager to the first page of that category.
            img.setOnClickListener(new FaceCategoryListener(i));
            if (i == 0) {
                img.setSelected(true);
            }
        }
    }

    //根据Category定位第1页
    private int getFirstPageOfCategory(int folderIndex) {
        // Counts pages before folderIndex: counts [2, 5] with index 1 give 2, and index 0 gives 0.
        int pages = 0;
        for (int i = 0; i < categories.size(); i++) {
            if (i != folderIndex) {
                pages += categories.get(i).getFaceCount();
            } else {
                break;
            }
        }
        return pages;
    }


    private int getCategoryIndex(int page) {
        // Finds the category whose page range holds page. Counts [2, 5], page 2: 2-2+1 = 1, carry
        // 0, then 0-5+1 = -4 gives category 1; pages past the end return 0.
        int leftPage = page;
        for (int i = 0; i < categories.size(); i++) {
            leftPage = leftPage - categories.get(i).getFaceCount() + 1;
            if (leftPage <= 0) {
                return i;
            }
            leftPage = leftPage - 1;
        }
        return 0;
    }

    private void buildGrids() {
        // New lists on each call keep pages and adapters aligned by index.
        pageViews = new ArrayList<>();
        gridAdapters = new ArrayList<>();
        for (int i = 0; i < emojiPages.size(); i++) {
            GridView view = new GridView(context);
            FaceGridAdapter adapter = new FaceGridAdapter(context, emojiPages.get(i));
            view.setAdapter(adapter);
            gridAdapters.add(adapter);
            view.setOnItemClickListener(this);
            view.setNumColumns(7);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setHorizontalSpacing(1);
            view.setVerticalSpacing(1);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(Color.TRANSPARENT);
            view.setPadding(5, 0, 5, 0);
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            pageViews.add(view);
        }
    }

    private void buildDots(EmojiCategory category) {
        dots.clear();
        dotContainer.removeAllViews();
        // One 8-by-8-pixel dot per page of the category, the first marked current.
        for (int i = 0; i < category.getFaceCount(); i++) {
            ImageView dot = new ImageView(context);
            dot.setBackgroundResource(R.drawable.dot_d);
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mLayoutParams.leftMargin = 10;
            mLayoutParams.rightMargin = 10;
            mLayoutParams.width = 8;
            mLayoutParams.height = 8;
            dotContainer.addView(dot, mLayoutParams);
            if (i == 0) {
                dot.setBackgroundResource(R.drawable.dot_p);
            }
            dots.add(dot);
        }
    }

    private void updatePageSelection(int previousPage, int currentPage) {
        // Here currentPage is the parameter, the new page, not the field; dots are rebuilt only on
        // a category change.
        if (getCategoryIndex(previousPage) != getCategoryIndex(currentPage)) {
            EmojiCategory category = categories.get(getCategoryIndex(currentPage));
            buildDots(category);
        }
        // Converts the global page into an index inside its category: counts [2, 5], page 4 passes
        // the first total of 2, then with total 7 gives 5 - (7 - 4) = 2.
        int leftPage = 0;
        boolean isNext = false;
        for (int i = 0; i < categories.size(); i++) {
            EmojiCategory category = categories.get(i);
            leftPage += category.getFaceCount();
            if (currentPage > leftPage - 1) {
                isNext = true;
            } else {
                currentDot = currentPage;
                if (isNext) {
                    currentDot = category.getFaceCount() - (leftPage - currentPage);
                }
                break;
            }
        }
    }

    private void setupPager() {
        viewPager.setAdapter(new FacePagerAdapter(pageViews));
        viewPager.setCurrentItem(0);
        currentPage = 0;
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int page) {
                // Must run before the field update so it compares against the previous page; the
                // field is then set before updateDots and the tab pass.
                updatePageSelection(currentPage, page);
                currentPage = page;
                updateDots();
                int categoryIndex = getCategoryIndex(page);
                // Only the tab whose range holds the new page stays selected.
                for (int i = 0; i < tabViews.size(); i++) {
                    if (categoryIndex == i) {
                        tabViews.get(i).setSelected(true);
                    } else {
                        tabViews.get(i).setSelected(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Highlights dot currentDot and resets the others.
     */
    public void updateDots() {
        for (int i = 0; i < dots.size(); i++) {
            if (currentDot == i) {
                dots.get(i).setBackgroundResource(R.drawable.dot_p);
            } else {
                dots.get(i).setBackgroundResource(R.drawable.dot_d);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The adapter is chosen by currentPage, not by the clicked grid.
        Face face = (Face) gridAdapters.get(currentPage).getItem(position);
        // Delete face: a bracketed token before the cursor goes whole, otherwise one character;
        // text is left alone with the cursor at or before 0.
        if (face.getIconRes() == R.drawable.face_del_icon) {
            int selection = editText.getSelectionStart();
            String text = editText.getText().toString();
            if (selection > 0) {
                // The one character before the cursor: a ']' there ends a face.
                String charBefore = text.substring(selection - 1, selection);
                if ("]".equals(charBefore)) {
                    // Deletes from the last '[' before the cursor to the cursor: "hi[smile]" with
                    // the cursor at 9 becomes "hi".
                    int start = text.lastIndexOf("[", selection - 1);
                    int end = selection;
                    // Returning here also skips hiding the soft input below.
                    if (start >= 0) {
                        editText.getText().delete(start, end);
                        return;
                    }
                }
                // Single-character delete, also used when a ']' has no earlier '['.
                editText.getText().delete(selection - 1, selection);
            }
        }
        // The listener hears of the face even when the length check below then rejects it.
        if (!TextUtils.isEmpty(face.getText())) {
            if (panelListener != null) {
                panelListener.onFaceSelected(face);
            }
            SpannableString spannableString = EmojiManager.getInstance().getEmojiSpan(getContext(), face.getImagePath(), face.getText());
            // Trimmed text plus span must fit: 138 characters plus a 3-character span is 141, over
            // 140, so nothing is inserted.
            if (editText.getText().toString().trim().length() + spannableString.length() <= maxLength) {
                int index = editText.getSelectionStart();
                Editable editable = editText.getText();
                editable.insert(index, spannableString);
            }
        }
        //隐藏键盘
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).hideSoftInput();
        }
    }

    /**
     * Host callbacks; onFaceSelected fires from onItemClick.
     */
    public interface FacePanelListener {
        void onPanelClosed();
        void onFaceSelected(Face face);
    }


    public class FaceCategoryListener implements OnClickListener {
        /**
         * First page of this tab's category, computed once when the listener is built.
         */
        private int firstPage = 0;

        public FaceCategoryListener(int position) {
            firstPage = getFirstPageOfCategory(position);
        }

        @Override
        public void onClick(View view) {
            viewPager.setCurrentItem(firstPage);
        }
    }
}
