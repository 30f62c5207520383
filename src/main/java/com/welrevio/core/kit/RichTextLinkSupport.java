/*
 * Replaces each URLSpan in a SpannableStringBuilder with a ClickableSpan built by a
 * caller-supplied factory. The builder is changed in place, and the new spans come back with their
 * offsets as parallel arrays, the form LinkFocusHelper.setLinks accepts.
 */
package com.welrevio.core.kit;

import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;

import java.util.ArrayList;
import java.util.List;

public final class RichTextLinkSupport {

    /**
     * Index i of spans, starts and ends describes one link, in the order getSpans returned the URL
     * spans.
     */
    public static final class Links {
        public final ClickableSpan[] spans;
        public final int[] starts;
        public final int[] ends;

        Links(ClickableSpan[] spans, int[] starts, int[] ends) {
            this.spans = spans;
            this.starts = starts;
            this.ends = ends;
        }
    }

    public interface SpanFactory {
        /**
         * index is the link's position in the returned arrays.
         */
        ClickableSpan create(String url, int index);
    }

    private RichTextLinkSupport() {}

    public static Links replace(SpannableStringBuilder ssb, SpanFactory factory) {
        URLSpan[] urlSpans = ssb.getSpans(0, ssb.length(), URLSpan.class);
        List<ClickableSpan> spans = new ArrayList<>();
        List<Integer> starts = new ArrayList<>();
        List<Integer> ends = new ArrayList<>();
        for (int i = 0; i < urlSpans.length; i++) {
            URLSpan span = urlSpans[i];
            int start = ssb.getSpanStart(span);
            int end = ssb.getSpanEnd(span);
            // Offsets are read before removal, because getSpanStart returns -1 once the span is
            // gone.
            ssb.removeSpan(span);
            ClickableSpan clickable = factory.create(span.getURL(), i);
            ssb.setSpan(clickable, start, end, 0);
            spans.add(clickable);
            starts.add(start);
            ends.add(end);
        }
        return new Links(spans.toArray(new ClickableSpan[0]), toIntArray(starts), toIntArray(ends));
    }

    /**
     * Unboxes the offsets into the primitive array form that Links carries.
     */
    private static int[] toIntArray(List<Integer> values) {
        int[] result = new int[values.size()];
        for (int i = 0; i < values.size(); i++) result[i] = values.get(i);
        return result;
    }
}
