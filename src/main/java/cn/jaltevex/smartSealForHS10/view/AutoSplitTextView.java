/*
 * Rewraps its text by inserting line breaks between characters, measuring each character with the
 * view's paint against the available width. setText stores the caller's text in rawText. onMeasure
 * recomputes the wrapped string from rawText whenever a width is known and sets it back through
 * setText with splitting raised, so the inserted breaks never overwrite rawText.
 */
package cn.jaltevex.smartSealForHS10.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

/**
 * 按字符宽度自动换行的 TextView：每行排满再换行，避免中英文、数字混排时整段英文被挤到下一行留下空白
 */
public class AutoSplitTextView extends AppCompatTextView {

    /** 调用者设置的原始文字，换行总是从它重新计算 */
    private CharSequence rawText;
    /**
     * True only while onMeasure is setting the wrapped text, so setText can tell its own call from
     * a caller's.
     */
    private boolean splitting;

    public AutoSplitTextView(Context context) {
        super(context);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!splitting) {
            rawText = text;
        }
        super.setText(text, type);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an UNSPECIFIED width, or no room left after padding, there is no limit to wrap
        // against and the text is left as it is.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && width > 0 && rawText != null) {
            String split = splitText(rawText.toString(), width);
            // Setting text requests a new layout, so skipping an unchanged result keeps onMeasure
            // from triggering itself again and again.
            if (!split.contentEquals(getText())) {
                splitting = true;
                setText(split);
                splitting = false;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 逐字测量，一行放不下下一个字时插入换行；原文中的换行保留
     */
    private String splitText(String text, float width) {
        TextPaint paint = getPaint();
        StringBuilder sb = new StringBuilder();
        // "\r" is dropped, and the limit of -1 keeps trailing empty lines: "a\n" splits into "a"
        // and "" and rejoins as "a\n".
        String[] lines = text.replaceAll("\r", "").split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                sb.append('\n');
            }
            float lineWidth = 0;
            String line = lines[i];
            for (int j = 0; j < line.length(); j++) {
                char c = line.charAt(j);
                float charWidth = paint.measureText(String.valueOf(c));
                // The lineWidth > 0 test puts at least one character on every line, even a
                // character wider than width. With width 100 and 30-pixel characters, the fourth
                // would reach 120, so a break goes before it.
                if (lineWidth > 0 && lineWidth + charWidth > width) {
                    sb.append('\n');
                    lineWidth = 0;
                }
                sb.append(c);
                lineWidth += charWidth;
            }
        }
        return sb.toString();
    }
}
