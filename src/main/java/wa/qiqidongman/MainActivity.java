/*
 * Empty ReactActivity subclass; all of its behavior comes from the React Native base class.
 */
package wa.qiqidongman;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {
}
