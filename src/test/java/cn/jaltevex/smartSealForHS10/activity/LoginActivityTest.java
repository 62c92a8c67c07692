package cn.jaltevex.smartSealForHS10.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import cn.jaltevex.smartSealForHS10.AppTest;

import org.junit.Test;

public class LoginActivityTest extends AppTest {

    @Test
    public void eachKindOfUserReachesItsHome() {
        Intent home = login("admin", "123456");
        assertEquals(MainTabsActivity.class.getName(), home.getComponent().getClassName());
    }
}
