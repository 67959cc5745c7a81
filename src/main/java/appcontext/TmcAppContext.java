package appcontext;

import androidx.fragment.app.FragmentActivity;

import context.AppContext;

/**
 * The app context of a mini app shown in an activity.
 */
public class TmcAppContext implements AppContext {
    public FragmentActivity activity;
}
