package com.jalvonex.zbzfactory.widget.facewidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.jalroVia.logging.ViewUtils;
import com.jalvonex.zbzfactory.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情管理: 读取 assets/emoji/<n>/ 下的表情目录, 按页分好给表情面板, 并把文字中的 "[...]" 换成图片.
 * 每个目录的 emoji 文件一行一个表情: "<文件名>,<代码>", 图片与它同目录, icon.png 是分类图标.
 */
public class EmojiManager {
    /**
     * 每页 3 行 7 列, 最后一格是删除键.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * The instance is created eagerly. parse finds no code until init has run.
     */
    private static EmojiManager instance = new EmojiManager();
    /**
     * Matches one bracketed code without nested brackets, for example "[smile]" inside
     * "a[smile]b".
     */
    private static final Pattern EMOJI_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    public List<EmojiCategory> categories = new ArrayList<EmojiCategory>();
    public List<List<Face>> emojiLists = new ArrayList<List<Face>>();
    // 表情代码 -> 图片路径
    private Map<String, String> emojiPaths = new HashMap<String, String>();
    /**
     * Decoded images are cached by path and never evicted. Each use wraps the cached bitmap in a
     * new drawable.
     */
    private Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    private EmojiManager() {
    }

    public static EmojiManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // init may run again. It rebuilds the categories, pages and code map but keeps the cached
        // bitmaps.
        categories.clear();
        emojiLists.clear();
        emojiPaths.clear();
        // A TreeSet drops duplicate folder names and orders categories by string, so "10" comes
        // before "2".
        Set<String> folders = new TreeSet<String>();
        try {
            // 有的环境把下层的文件也列出来 ("1/emoji"), 只取第一层目录名
            for (String name : context.getAssets().list("emoji")) {
                folders.add(name.split("/")[0]);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        for (String folder : folders) {
            EmojiCategory category = new EmojiCategory();
            category.setFolder(folder);
            categories.add(category);
        }
        List<List<String>> codes = EmojiLoader.loadEmojiCodes(context, categories);
        // Without codes, no category is shown.
        if (codes == null) {
            categories.clear();
            return;
        }
        // codes.get(i) belongs to categories.get(i).
        for (int i = 0; i < categories.size(); i++) {
            EmojiCategory category = categories.get(i);
            List<Face> faces = new ArrayList<Face>();
            for (String line : codes.get(i)) {
                // Every line must contain a comma, with the file name before it and the code after
                // it.
                int comma = line.indexOf(',');
                Face face = new Face();
                face.setImagePath("emoji/" + category.getFolder() + "/" + line.substring(0, comma).trim());
                face.setText(line.substring(comma + 1).trim());
                faces.add(face);
                // If a code appears in two folders, it maps to the image of the folder read later.
                emojiPaths.put(face.getText(), face.getImagePath());
            }
            // The page count rounds up. For example, 45 faces give 3 pages, and the last holds 5
            // faces and 15 blanks.
            int pages = (faces.size() + PAGE_SIZE - 1) / PAGE_SIZE;
            for (int p = 0; p < pages; p++) {
                List<Face> page = new ArrayList<Face>(faces.subList(p * PAGE_SIZE, Math.min(faces.size(), (p + 1) * PAGE_SIZE)));
                // 空格补满一页, 删除键放在最后一格
                while (page.size() < PAGE_SIZE) {
                    page.add(new Face());
                }
                Face del = new Face();
                del.setIconRes(R.drawable.face_del_icon);
                // Each page therefore holds 21 cells, with the delete key at index 20.
                page.add(del);
                emojiLists.add(page);
            }
            // This stores the category's page count.
            category.setFaceCount(pages);
        }
    }

    /**
     * 把文字里认识的表情代码换成图片, 不认识的原样保留.
     */
    public SpannableString parse(Context context, String text) {
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = EMOJI_PATTERN.matcher(text);
        while (matcher.find()) {
            String path = emojiPaths.get(matcher.group());
            // Unknown codes, and images that fail to load, stay as plain text.
            Drawable drawable = path == null ? null : getDrawable(context, path);
            if (drawable != null) {
                spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * 一个表情的文字, 整段显示为 imagePath 的图片.
     */
    public SpannableString getEmojiSpan(Context context, String imagePath, String text) {
        SpannableString spannable = new SpannableString(text);
        Drawable drawable = getDrawable(context, imagePath);
        if (drawable != null) {
            spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    private Drawable getDrawable(Context context, String path) {
        Bitmap bitmap = bitmaps.get(path);
        if (bitmap == null) {
            try {
                InputStream stream = context.getAssets().open(path);
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmap == null) {
                // A failed load is not cached, so the next call tries again.
                return null;
            }
            bitmaps.put(path, bitmap);
        }
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        // Every emoji is drawn 20 dp square, whatever the image's own size.
        int size = ViewUtils.dpToPx(context, 20.0F);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }
}
