package app.ui.adapters;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

// Pulls the following line up by the font's top metric, tightening the line gap.
public class CompactLineHeightSpan implements LineHeightSpan
{
    @Override
    public void chooseHeight(CharSequence text, int start, int end,
                             int spanstartv, int lineHeight,
                             Paint.FontMetricsInt fm)
    {
        // fm.top is negative, so adding it moves bottom and descent upward and the line takes less
        // vertical space.
        fm.bottom += fm.top;
        fm.descent += fm.top;
    }
}
