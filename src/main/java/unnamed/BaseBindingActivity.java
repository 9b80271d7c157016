package unnamed;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

// An activity that sets its layout and then binds its views.
public abstract class BaseBindingActivity extends AppCompatActivity {
    public abstract int getLayoutId();

    public abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
    }
}
