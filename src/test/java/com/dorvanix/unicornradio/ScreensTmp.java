package com.dorvanix.unicornradio;

import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import backend.AccountHandlers;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.UserDataModel;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTmp {
    @Test
    public void shots() throws Exception {
        AccountHandlers.setAppAuthentication(true);
        SplashActivity splash = AppDriver.startSplash().get();
        AppDriver.waitFor(() -> splash.findViewById(R.id.container).getVisibility() == View.VISIBLE, 60000);
        AppDriver.idle(1000);
        for (String t : AppDriver.visibleTexts(splash)) System.out.println("S: " + t);
        AppDriver.savePng(splash, "target/signin.png");
        CommonCode.getInstance().mainUserDataModel = new UserDataModel(AccountHandlers.account("max@listener.example"));
        UserDetailActivity d = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
        AppDriver.idle(1000);
        for (String t : AppDriver.visibleTexts(d)) System.out.println("U: " + t);
        AppDriver.savePng(d, "target/userdetail.png");
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppDriver.idle(500);
        AppDriver.savePng(l, "target/login137.png");
    }
}
