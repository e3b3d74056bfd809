package com.jalvonex.zbzfactory.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.jalroVia.UserManager;
import com.jalroVia.bean.BaseBean;
import com.jalroVia.network.volley.ResponseListener;
import com.jalvonex.zbzfactory.AppRun;
import com.jalvonex.zbzfactory.base.UserSession;
import com.jalvonex.zbzfactory.bean.CommentListBean;
import com.jalvonex.zbzfactory.bean.DefaultBean;
import com.jalvonex.zbzfactory.bean.FactoryBaseUserBean;
import com.jalvonex.zbzfactory.bean.FactoryUserBean;
import com.jalvonex.zbzfactory.bean.SmsBean;
import com.jalvonex.zbzfactory.bean.UserCommentListBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The DAOs against the API stand-in (issue 3), the way the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {
    private static final String PASSWORD = "secret123";
    private final List<String> events = new ArrayList<String>();
    private final Map<Integer, BaseBean> results = new HashMap<Integer, BaseBean>();
    private final ResponseListener listener = new ResponseListener() {
        @Override
        public void onRequestResult(int requestCode, BaseBean result) {
            events.add("result " + requestCode);
            results.put(requestCode, result);
        }

        @Override
        public void onRequestFinish(int requestCode) {
            events.add("finish " + requestCode);
        }

        @Override
        public void onRequestError(VolleyError error, int requestCode) {
            events.add("error " + requestCode + " " + error);
        }
    };

    @After
    public void logOut() {
        UserSession.clearUser();
    }

    @Test
    public void registrationAndLoginGiveATokenThatLaterRequestsCarry() {
        String phone = phone("1");
        FactoryBaseUserBean registered = register(phone);
        assertNotNull(registered.getToken());
        assertEquals(phone, registered.getPhone());
        UserSession.clearUser();

        UserDao login = dao(new UserDao());
        login.requestUser(3, form("phone", phone, "password", PASSWORD, "action", "login"));
        FactoryUserBean loggedIn = (FactoryUserBean) await(3);
        assertEquals("200", loggedIn.getCode());
        UserSession.saveUser(loggedIn.getData().getUser_info());
        assertTrue(UserManager.isLogin());

        // User/GetInfo names no user: the stand-in answers for the token's owner, with the phone only the owner sees
        dao(new UserDao2()).fetchUserCenter(4, form());
        FactoryUserBean me = (FactoryUserBean) await(4);
        assertEquals(registered.getId(), me.getData().getUser_info().getId());
        assertEquals(phone, me.getData().getUser_info().getPhone());
    }

    @Test
    public void postedCommentIsListed() {
        FactoryBaseUserBean user = register(phone("2"));
        String content = "测试评论 " + System.nanoTime();
        dao(new CommentDao()).requestDefault(5, form("object_id", "2", "object_type", "item", "content", content, "to_comment_id", ""));
        assertTrue(((DefaultBean) await(5)).getData().isResult());

        dao(new CommentDao()).requestCommentList(6, form("object_id", "2", "object_type", "item", "from_id", "0"), false);
        CommentListBean.CommentItemBean first = ((CommentListBean) await(6)).getData().get(0);
        assertEquals(content, first.getContent());
        assertEquals(user.getNickname(), first.getNickname());

        dao(new UserDao2()).fetchUserReplies(7, form("other_user_id", user.getId(), "object_type", "item", "page", "1"), false);
        UserCommentListBean.UserCommentItemBean mine = ((UserCommentListBean) await(7)).getData().get(0);
        assertEquals(content, mine.getContent());
        assertEquals("2", mine.getObject_id());
        assertNotNull(mine.getItem().getTitle());
    }

    @Test
    public void wrongPasswordReachesTheListenerWithItsCode() {
        String phone = phone("3");
        register(phone);
        UserSession.clearUser();
        dao(new UserDao()).requestUser(8, form("phone", phone, "password", PASSWORD + "x", "action", "login"));
        FactoryUserBean reply = (FactoryUserBean) await(8);
        assertEquals("4040", reply.getCode());
        assertNull(reply.getData());
    }

    /** As RegisterActivity does it: the SMS code, then the account; the user is kept as the screen keeps it. */
    private FactoryBaseUserBean register(String phone) {
        AccountDao account = dao(new AccountDao());
        account.requestSmsCode(1, form("phone", phone, "action", "send", "type", "reg"));
        // the loading state is shown as the request leaves, before its reply
        assertEquals("finish 1", events.get(events.size() - 1));
        assertTrue(((SmsBean) await(1)).getData().isResult());
        String code = AppRun.server().getLastSmsCode(phone);
        assertNotNull(code);

        account.fetchUserProfile(2, form("phone", phone, "password", PASSWORD, "nickname", "用户" + phone,
                "sex", "1", "reg_code", code, "action", "reg"));
        FactoryUserBean reply = (FactoryUserBean) await(2);
        assertEquals("200", reply.getCode());
        UserSession.saveUser(reply.getData().getUser_info());
        return reply.getData().getUser_info();
    }

    private <T extends com.jalroVia.network.volley.dao.BaseDao> T dao(T dao) {
        AppRun.server();
        dao.setListener(listener);
        return dao;
    }

    private BaseBean await(final int requestCode) {
        AppRun.waitFor(() -> results.containsKey(requestCode) || events.toString().contains("error " + requestCode));
        assertTrue(events.toString(), results.containsKey(requestCode));
        return results.remove(requestCode);
    }

    /** A phone number no other test of this JVM uses. */
    private static String phone(String test) {
        return "13" + test + String.format("%08d", System.nanoTime() % 100000000L);
    }

    private static Map<String, String> form(String... pairs) {
        Map<String, String> form = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            form.put(pairs[i], pairs[i + 1]);
        }
        return form;
    }
}
