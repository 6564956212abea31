// Stand-in for React Native (the host runtime; its served builds need native libraries): a view manager of a plain view.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}
