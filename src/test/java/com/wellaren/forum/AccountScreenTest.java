package com.wellaren.forum;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.wellaren.ForumTestSupport;
import com.wellaren.activity.MainActivity;
import com.daily.medical.information.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AccountScreenTest extends ForumTestSupport {
    @Test
    public void signedOutAccountScreenOffersSignInAndTheForumCard() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> activity.findViewById(R.id.card_account).getVisibility() == View.VISIBLE);

        assertEquals(Arrays.asList("Account", "Sign in", "", "Sign up", ""), texts(activity.findViewById(R.id.card_account)));
        assertEquals(Arrays.asList("Forum", "People", "", "Statistics", ""), texts(activity.findViewById(R.id.card_forum)));
    }
}
