/*
 * Turns HTML in a TextView into links that report clicks to a LinkClickListener, and routes
 * touches to those links. Both makeTextClickable overloads parse the text with Html.fromHtml and
 * replace each URLSpan with a UrlSpan bound to the listener. A medium typeface is laid over every
 * link, and the movement method is installed only when the view lacks a LinkMovementMethod and
 * allows link clicks. The overload with a context also records where strong sections fall in the
 * parsed text and applies a text appearance over each. onTouchEvent maps a touch to a character
 * offset and fires the first ClickableSpan there on finger-up.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.ui;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.remotediagnosis.view.LinkClickListener;
import com.hihonor.hwdetectrepair.remotediagnosis.view.UrlSpan;

import org.xml.sax.XMLReader;

import java.util.ArrayList;

public class TextLinkMovementMethod extends LinkMovementMethod {
    private static final String START_STRONG = "<strong>";
    private static final String END_STRONG = "</strong>";
    private static final String MARK_TAG = "colorstrong";
    private static final String SANS_SERIF_MEDIUM = "sans-serif-medium";
    private static final int INITIAL_CAPACITY = 150;
    
    /**
     * Up, down and cancel are all resolved to a span; any other action returns false without
     * calling the superclass.
     */
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_CANCEL) {
            if (action == MotionEvent.ACTION_UP) {
                return updateViewWithMotionEvent(widget, buffer, event);
            }
            return updateViewWithMotionEvent(widget, buffer, event);
        } else {
            return false;
        }
    }

    /**
     * Converts view coordinates to layout coordinates: a touch at x=120 with 16 px total left
     * padding and scrollX 0 lands at x=104, and that point's line and horizontal offset give the
     * character offset.
     */
    private boolean updateViewWithMotionEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int pointX = (int) event.getX();
        int pointY = (int) event.getY();
        pointX -= widget.getTotalPaddingLeft();
        pointY -= widget.getTotalPaddingTop();
        pointX += widget.getScrollX();
        pointY += widget.getScrollY();
        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(pointY);
        int off = layout.getOffsetForHorizontal(line, pointX);
        ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
        // Returning true on down over a link consumes the gesture so the matching up arrives; only
        // up triggers onClick.
        if (links.length != 0) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                links[0].onClick(widget);
            }
            return true;
        }
        // Touches off any link clear the text selection and report the event unhandled.
        Selection.removeSelection(buffer);
        return false;
    }

    /**
     * 设置TextView可点击
     *
     * @param messageView  要设置的内容
     * @param clickListener 点击回调
     */
    public static void makeTextClickable(@NonNull TextView messageView,
                                         @NonNull LinkClickListener clickListener) {
        Spanned spanText = Html.fromHtml(messageView.getText().toString());
        SpannableStringBuilder ssb = generateStringBuilder(spanText, messageView, clickListener);
        setText(messageView, ssb);

    }

    /**
     * Each UrlSpan and typeface span reuses the exact start and end of the URLSpan it replaces, so
     * link text keeps its range.
     */
    private static SpannableStringBuilder generateStringBuilder(Spanned spanned,
                                                                TextView messageView, LinkClickListener clickListener) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(spanned);
        URLSpan[] spans = ssb.getSpans(0, ssb.length(), URLSpan.class);
        if (spans != null) {
            for (URLSpan span : spans) {
                int start = ssb.getSpanStart(span);
                int end = ssb.getSpanEnd(span);
                ssb.removeSpan(span);
                UrlSpan urlSpan = new UrlSpan(messageView.getContext(),
                        span.getURL(), clickListener);
                ssb.setSpan(urlSpan, start, end, 0);
                sansSerifMediumSpan(ssb, start, end);
            }
        }
        return ssb;
    }
    
    private static void setText(TextView messageView, SpannableStringBuilder ssb) {
        messageView.setText(ssb);
        MovementMethod movementMethod =
                messageView.getMovementMethod();
        // Any LinkMovementMethod, including this class, is left as is, and nothing is installed
        // when linksClickable is false.
        if ((movementMethod == null || !(movementMethod instanceof LinkMovementMethod))
                && messageView.getLinksClickable()) {
            messageView.setMovementMethod(new TextLinkMovementMethod());
        }
    }

    /**
     * 设置TextView可点击，并且给"strong"标签的多字符添加颜色
     *
     * @param context      上下文环境
     * @param messageView  要设置的内容
     * @param textAppearance  更改后的颜色
     * @param clickListener  点击回调
     */
    public static void makeTextClickable(@NonNull Context context, @NonNull TextView messageView,
                                         int textAppearance,
                                         @NonNull LinkClickListener clickListener) {
        String text = messageView.getText().toString();
        ArrayList<int[]> indexArrList = new ArrayList<>(INITIAL_CAPACITY);
        // Strong tags are renamed before Html.fromHtml, so their offsets are recorded in the
        // parsed text while the rest of the markup is removed.
        Spanned spanText = Html.fromHtml(text.replace(START_STRONG, "<" + MARK_TAG + ">")
                .replace(END_STRONG, "</" + MARK_TAG + ">"), null, strongTagHandler(indexArrList));
        SpannableStringBuilder ssb = generateStringBuilder(spanText, messageView, clickListener);
        // Without strong sections only the link spans apply.
        if (indexArrList.isEmpty()) {
            setText(messageView, ssb);
            return;
        }
        // A new TextAppearanceSpan is needed for each range because setting the same span instance
        // again would move it instead of adding another.
        for (int[] index : indexArrList) {
            TextAppearanceSpan textAppearanceSpan =
                    new TextAppearanceSpan(context, textAppearance);
            ssb.setSpan(textAppearanceSpan, index[0], index[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(messageView, ssb);
    }

    /**
     * Records [start, end) offsets in the parsed output, for example "a<strong>bc</strong>" gives
     * {1, 3}; marks are expected not to nest, since startIndex holds one open position.
     */
    private static Html.TagHandler strongTagHandler(final ArrayList<int[]> indexArrList) {
        return new Html.TagHandler() {
            private int startIndex;

            @Override
            public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
                if (!MARK_TAG.equalsIgnoreCase(tag)) {
                    return;
                }
                if (opening) {
                    startIndex = output.length();
                } else {
                    indexArrList.add(new int[] {startIndex, output.length()});
                }
            }
        };
    }

    /**
     * Requests the sans-serif-medium font family so link text appears heavier than the text around
     * it.
     */
    private static void sansSerifMediumSpan(SpannableStringBuilder ssb, int start, int end) {
        TypefaceSpan typefaceSpan = new TypefaceSpan(SANS_SERIF_MEDIUM);
        ssb.setSpan(typefaceSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
