package unnamed;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

// A screen drawn edge to edge that sets its own layout and shows or hides the system bars as it asks.
public abstract class BaseScanActivity extends AppCompatActivity {
    public BaseScanActivity(int contentLayoutId) {
        super(contentLayoutId);
    }

    public abstract int getLayoutId();

    public abstract boolean isFullscreen();

    public abstract boolean shouldShowStatusBar();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if(isFullscreen()) {
            controller.hide(WindowInsetsCompat.Type.systemBars());
        }
        else if(!shouldShowStatusBar()) {
            controller.hide(WindowInsetsCompat.Type.statusBars());
        }
        setContentView(getLayoutId());
    }
}
