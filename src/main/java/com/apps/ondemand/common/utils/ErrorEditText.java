package com.apps.ondemand.common.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText with an error state: a red border while the error is set. setError("") only marks
 * the field; a message is also shown in the platform's error popup. Typing clears the state.
 */
public class ErrorEditText extends AppCompatEditText {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean hasError = false;

    public ErrorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setColor(Color.RED);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(CommonUtils.dpToPx(2, context));
    }

    public void setError(int messageRes) {
        setError(getContext().getString(messageRes));
    }

    @Override
    public void setError(CharSequence error) {
        hasError = error != null;
        super.setError(TextUtils.isEmpty(error) ? null : error);
        invalidate();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (hasError) {
            hasError = false;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasError)
            canvas.drawRect(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight(), borderPaint);
    }
}
