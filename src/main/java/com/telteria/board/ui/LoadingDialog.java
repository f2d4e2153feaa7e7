/*
 * A themed dialog whose only content is a ProgressBar built in the constructor.
 */
package com.telteria.board.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 加载进度框，画板就绪前显示
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        setContentView(new ProgressBar(context));
    }
}
