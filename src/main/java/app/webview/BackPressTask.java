/*
 * MainActivity's back callback. It lets the page close an open dialog or menu (result "closed")
 * or blur a focused field ("blur") first; BackCallback gets the result and otherwise goes back in
 * history or moves the task to the back.
 */
package app.webview;

import com.lannezo.app.MainActivity;

public final class BackPressTask implements Runnable {
    public final MainActivity activity;

    public BackPressTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.webView.evaluateJavascript(
                "(function(){var d=document.querySelector('dialog[open]');if(d){d.close();return 'closed'}var m=document.querySelector('.modal.show,.dropdown-menu.show,[aria-expanded=true]');if(m){document.dispatchEvent(new KeyboardEvent('keydown',{key:'Escape',bubbles:true}));return 'closed'}var a=document.activeElement;if(a&&/^(INPUT|TEXTAREA|SELECT)$/.test(a.tagName)){a.blur();return 'blur'}return ''})()",
                new BackCallback(activity));
    }
}
