package listener;

import com.cloud.tmc.login.ui.activity.TLoginActivity;
import com.cloud.tmc.login.ui.view.CountdownView;

/**
 * Gives CountdownView the login screen whose codeStatus tells whether a code may be asked for.
 */
public class CodeStatusHandler implements CountdownView.CodeStatusListener {
    public final TLoginActivity host;

    public CodeStatusHandler(TLoginActivity host) {
        this.host = host;
    }
}
