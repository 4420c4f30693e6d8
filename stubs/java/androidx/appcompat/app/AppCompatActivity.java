// Stand-in: Cordova 10.1.1 types its host activity as androidx's AppCompatActivity; this app runs on the
// support library, so this one class of that name is the support library's activity.
package androidx.appcompat.app;

public class AppCompatActivity extends android.support.v7.app.AppCompatActivity {
}
