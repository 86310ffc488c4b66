package com.cysarix.dushu.jobs;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cysarix.dushu.MainActivity;
import com.cysarix.dushu.R;
import com.cysarix.dushu.Screens;
import com.cysarix.dushu.TestServer;
import com.cysarix.dushu.ui.activity.plan.AddPlanActivity_2;
import com.cysarix.dushu.ui.bean.AllPublicPlanBean;
import com.cysarix.dushu.ui.bean.PlanListBean_2;
import com.cysarix.dushu.ui.fragment.ReadingPlanFragment;
import com.cysarix.dushu.ui.fragment.plan.MyPlanFragment;
import com.cysarix.dushu.ui.fragment.plan.PublicPlanFragment;
import com.cysarix.dushu.utils.RangerEvent;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import dushu.server.Library;
import dushu.server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs F1–F8: my reading plans and the public challenges (tab "计划"), against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class PlanJobsTest {

    @Rule
    public final TestRule fresh = Screens.freshStart();

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocalDate today = LocalDate.now();
    private MainActivity main;

    /** F1: my plans, newest first, 10 a page, each with its progress and status from what I read. */
    @Test
    public void myPlansShowProgressAndStatusPageByPage() {
        User user = TestServer.signIn(app, "计划读者");
        for (int i = 0; i < 8; i++) {
            savePlan(user, 1, 5, today, today.plusDays(30));
        }
        savePlan(user, 1, 1, today, today.plusDays(7));
        savePlan(user, 2, 30, today, today.plusDays(3));
        savePlan(user, 1, 2, today.plusDays(1), today.plusDays(10));
        // today: a book read to its end in 35 minutes
        Library library = TestServer.get().area(Library.class);
        Library.Book book = library.books.get(0);
        library.read(user.id, library.putOnShelf(user.id, book.id), 35, book.page, "", "clock");

        RecyclerView list = loaded(myPlans(), R.id.rcv_me_plan_list);
        assertEquals(10, rows(list));
        View later = row(list, 0);
        assertEquals(today.plusDays(1) + "至" + today.plusDays(10), Screens.text(later, R.id.tv_plan_date));
        assertEquals("计划读书2本，已完成0本", Screens.text(later, R.id.tv_plan_status));
        assertEquals("0%", Screens.text(later, R.id.tv_baifenbi));
        assertEquals("未开始", Screens.text(later, R.id.tv_plan_status_type));
        View daily = row(list, 1);
        assertEquals("计划每日读书30分钟，已完成35分钟，已完成1天", Screens.text(daily, R.id.tv_plan_status));
        assertEquals("25.00%", Screens.text(daily, R.id.tv_baifenbi));
        assertEquals("进行中", Screens.text(daily, R.id.tv_plan_status_type));
        View done = row(list, 2);
        assertEquals("计划读书1本，已完成1本", Screens.text(done, R.id.tv_plan_status));
        assertEquals("100%", Screens.text(done, R.id.tv_baifenbi));
        assertEquals("已完成", Screens.text(done, R.id.tv_plan_status_type));

        // scrolled to its end, the list asks for the next page
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestServer.waitFor(() -> rows(list) == 11);
    }

    /** F2: create a plan (the type from the popup, the number, both dates), with the screen's checks. */
    @Test
    public void createAPlanAndSeeItInMyPlans() {
        User user = TestServer.signIn(app, "计划新手");
        Fragment plans = myPlans();
        plans.getView().findViewById(R.id.iv_add_plan).performClick();
        Screens.idle();
        Screens.popup().getContentView().findViewById(R.id.pop_choice_first).performClick();
        Screens.idle();
        AddPlanActivity_2 add = Screens.follow(main, AddPlanActivity_2.class);
        EditText number = add.findViewById(R.id.et_num);
        assertEquals("请输入计划读书本数", number.getHint().toString());

        Screens.click(add, R.id.tv_save_plan);
        assertEquals("请输入计划数量", Screens.toast());
        number.setText("3");
        Screens.click(add, R.id.tv_save_plan);
        assertEquals(" 请选择计划开始时间", Screens.toast());
        pickDate(add, R.id.tv_choice_date_1);
        Screens.click(add, R.id.tv_save_plan);
        assertEquals(" 请选择计划结束时间", Screens.toast());
        pickDate(add, R.id.tv_choice_date_2);
        Screens.click(add, R.id.tv_save_plan);
        TestServer.waitFor(add::isFinishing);
        assertEquals("添加成功", Screens.toast());

        RecyclerView list = plans.getView().findViewById(R.id.rcv_me_plan_list);
        TestServer.waitFor(() -> list.getAdapter() != null && rows(list) == 1);
        assertEquals(today + "至" + today, Screens.text(row(list, 0), R.id.tv_plan_date));
        assertEquals("计划读书3本，已完成0本", Screens.text(row(list, 0), R.id.tv_plan_status));
        assertEquals(1, myPlansOnServer(user).size());
    }

    /** F3: open a plan (shown read-only: its dates can't change) and delete it there: that row goes, the others stay. */
    @Test
    public void deleteAPlanFromItsScreen() {
        User user = TestServer.signIn(app, "计划删除者");
        savePlan(user, 1, 4, today, today.plusDays(20));
        savePlan(user, 2, 15, today, today.plusDays(6));
        RecyclerView list = loaded(myPlans(), R.id.rcv_me_plan_list);
        assertEquals(2, rows(list));

        row(list, 1).performClick();
        Screens.idle();
        AddPlanActivity_2 plan = Screens.follow(main, AddPlanActivity_2.class);
        assertEquals("4", Screens.text(plan, R.id.et_num));
        assertEquals("删除", Screens.text(plan, R.id.tv_save_plan));
        Screens.click(plan, R.id.tv_choice_date_2);
        assertEquals("修改计划不可更改时间", Screens.toast());

        Screens.click(plan, R.id.tv_save_plan);
        confirm("是否删除该条计划？");
        TestServer.waitFor(plan::isFinishing);
        Screens.returnTo(main, plan);

        assertEquals(1, rows(list));
        assertEquals("计划每日读书15分钟，已完成0分钟，已完成0天", Screens.text(row(list, 0), R.id.tv_plan_status));
        List<PlanListBean_2.ResultBean.PlansBean> left = myPlansOnServer(user);
        assertEquals(1, left.size());
        assertEquals(15, left.get(0).getContent());
    }

    /** F4: delete a plan by a long press on its row. */
    @Test
    public void deleteAPlanByLongPress() {
        User user = TestServer.signIn(app, "长按读者");
        savePlan(user, 1, 2, today, today.plusDays(9));
        Fragment plans = myPlans();
        RecyclerView list = loaded(plans, R.id.rcv_me_plan_list);

        assertTrue(row(list, 0).performLongClick());
        confirm("是否删除该条计划？");
        TestServer.waitFor(() -> "删除成功".equals(Screens.toast()));
        assertEquals(0, rows(list));
        assertEquals(View.VISIBLE, plans.getView().findViewById(R.id.ll_no_data_ui).getVisibility());
        assertTrue(myPlansOnServer(user).isEmpty());
    }

    /**
     * F5: a guest browses the challenges; one that has ended says so. The list compares the end day
     * with today's date, which differs in form from January to September only: the app's clock
     * (Robolectric's, for the instrumented adapters) is set to such a day after the challenge ended.
     */
    @Test
    @Config(instrumentedPackages = "com.cysarix.dushu.ui.adapter.plan")
    public void guestBrowsesChallengesAndAnEndedOneSaysSo() {
        List<AllPublicPlanBean.ResultBean.PublicPlansBean> challenges = challengesOnServer(null);
        int ended = 0;
        while (!LocalDate.parse(challenges.get(ended).getEnd_time()).isBefore(today)) {
            ended++;
        }
        LocalDate day = LocalDate.parse(challenges.get(ended).getEnd_time()).plusDays(1);
        while (day.getMonthValue() > 9) {
            day = day.plusDays(1);
        }
        SystemClock.setCurrentTimeMillis(day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());

        RecyclerView list = loaded(publicPlans(), R.id.rcv_all_plan);
        assertEquals(challenges.size(), rows(list));
        AllPublicPlanBean.ResultBean.PublicPlansBean challenge = challenges.get(ended);
        View row = row(list, ended);
        assertEquals(challenge.getBegin_time() + "至" + challenge.getEnd_time() + "，连续读书21天", Screens.text(row, R.id.tv_plan_title));
        assertEquals("参与人数 " + challenge.getJoinCount() + "人", Screens.text(row, R.id.tv_renshu));
        assertEquals("挑战结束", Screens.text(row, R.id.tv_join_plan));
    }

    /** F6: join a challenge: a guest is asked to sign in first; joining twice is refused. */
    @Test
    public void joinAChallenge() {
        Fragment challenges = publicPlans();
        RecyclerView list = loaded(challenges, R.id.rcv_all_plan);
        int open = 0;
        while (!"参与挑战".equals(Screens.text(row(list, open), R.id.tv_join_plan))) {
            open++;
        }
        tapJoin(list, open);
        assertEquals("是否去登录？", Screens.dialogText());
        Screens.dialog().findViewById(R.id.tv_prompt_cancel).performClick();

        User user = TestServer.signIn(app, "挑战者");
        String joinedAfter = "参与人数 " + (challengesOnServer(null).get(open).getJoinCount() + 1) + "人";
        tapJoin(list, open);
        confirm("是否参与挑战?");
        TestServer.waitFor(() -> "参加成功".equals(Screens.toast()));
        int joined = open;
        TestServer.waitFor(() -> joinedAfter.equals(Screens.text(row(list, joined), R.id.tv_renshu)));
        assertEquals(1, challengesOnServer(user.token, "/public_plan/my_join_public_plan").size());

        tapJoin(list, open);
        confirm("是否参与挑战?");
        TestServer.waitFor(() -> "您已参与该挑战".equals(Screens.toast()));
    }

    /** F7: the challenges I joined, last joined first, with my progress from my reading days and their status. */
    @Test
    public void myChallengesShowProgressAndStatus() {
        User user = TestServer.signIn(app, "坚持者");
        String daysInARow = null;
        String minutesADay = null;
        for (AllPublicPlanBean.ResultBean.PublicPlansBean challenge : challengesOnServer(user.token)) {
            if (challenge.getType() == 1 && !LocalDate.parse(challenge.getEnd_time()).isBefore(today)) {
                daysInARow = challenge.getPlanId();
            } else if (challenge.getType() == 3) {
                minutesADay = challenge.getPlanId();
            }
        }
        post(user, "/public_plan/join_public_plan", "planId=" + daysInARow);
        post(user, "/public_plan/join_public_plan", "planId=" + minutesADay);
        // read on the last three days (the challenge began three days ago)
        Library library = TestServer.get().area(Library.class);
        for (int i = 0; i < 3; i++) {
            library.checkIn(user.id, today.minusDays(i), Library.CheckIn.READ);
        }

        Fragment challenges = publicPlans();
        loaded(challenges, R.id.rcv_all_plan);
        challenges.getView().findViewById(R.id.ll_meto_plan_but).performClick();
        RecyclerView mine = loaded(challenges, R.id.rcv_me_to_plan);
        assertEquals(2, rows(mine));
        // (others may have joined them too)
        List<AllPublicPlanBean.ResultBean.PublicPlansBean> joined = challengesOnServer(user.token, "/public_plan/my_join_public_plan");
        assertEquals("未开始", Screens.text(row(mine, 0), R.id.tv_join_plan_2));
        assertEquals("参与人数 " + joined.get(0).getJoinCount() + "人       进行中 0人      已完成0天",
                Screens.text(row(mine, 0), R.id.tv_renshu));
        assertEquals("进行中", Screens.text(row(mine, 1), R.id.tv_join_plan_2));
        assertEquals("参与人数 " + joined.get(1).getJoinCount() + "人       进行中 " + joined.get(1).getAccomplishCount()
                + "人      已完成3天", Screens.text(row(mine, 1), R.id.tv_renshu));
    }

    /** F8: quit a joined challenge by a long press. */
    @Test
    public void quitAChallengeByLongPress() {
        User user = TestServer.signIn(app, "退出者");
        String planId = null;
        for (AllPublicPlanBean.ResultBean.PublicPlansBean challenge : challengesOnServer(user.token)) {
            if (!LocalDate.parse(challenge.getEnd_time()).isBefore(today)) {
                planId = challenge.getPlanId();
            }
        }
        post(user, "/public_plan/join_public_plan", "planId=" + planId);

        Fragment challenges = publicPlans();
        loaded(challenges, R.id.rcv_all_plan);
        challenges.getView().findViewById(R.id.ll_meto_plan_but).performClick();
        RecyclerView mine = loaded(challenges, R.id.rcv_me_to_plan);
        row(mine, 0).performLongClick();
        confirm("是否删除挑战计划？");
        TestServer.waitFor(() -> rows(mine) == 0);
        assertEquals(View.VISIBLE, challenges.getView().findViewById(R.id.ll_no_data_ui).getVisibility());
        assertTrue(challengesOnServer(user.token, "/public_plan/my_join_public_plan").isEmpty());
    }

    /** 22: a card that showed an open challenge, drawn again for an ended one, doesn't offer to join it. */
    @Test
    public void anEndedChallengeInARecycledCardCantBeJoined() {
        int ended = challengesOnServer(null).size() - 1;
        RecyclerView list = loaded(publicPlans(), R.id.rcv_all_plan);
        // a short list, scrolled down a little at a time: the cards that leave at the top come back at the bottom
        list.setItemViewCacheSize(0);
        float dp = list.getResources().getDisplayMetrics().density;
        list.measure(View.MeasureSpec.makeMeasureSpec((int) (360 * dp), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) (150 * dp), View.MeasureSpec.EXACTLY));
        list.layout(0, 0, (int) (360 * dp), (int) (150 * dp));
        for (int i = 0; i < 40; i++) {
            list.scrollBy(0, (int) (25 * dp));
        }
        TextView join = list.findViewHolderForAdapterPosition(ended).itemView.findViewById(R.id.tv_join_plan);
        assertEquals("挑战结束", join.getText().toString());
        join.performClick();
        Screens.idle();
        assertFalse(Screens.dialogShown());
    }

    /** 25: signing in or out ("all") while the public challenges show leaves them on show. */
    @Test
    public void publicChallengesStayShownWhenTheListsReload() {
        TestServer.signIn(app, "换号者");
        Fragment challenges = publicPlans();
        RecyclerView list = loaded(challenges, R.id.rcv_all_plan);
        EventBus.getDefault().post(RangerEvent.MainActivity.obtain("all"));
        TestServer.waitFor(() -> rows(list) == challengesOnServer(null).size());
        long end = System.currentTimeMillis() + 1000;
        TestServer.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, challenges.getView().findViewById(R.id.rcv_me_to_plan).getVisibility());
    }

    /** 35: the plan tab's view made again, the tab kept, has its two pages, not four. */
    @Test
    public void planTabMadeAgainHasTwoPages() {
        main = Screens.tab(R.id.plan_button);
        Fragment plan = Screens.fragment(main, ReadingPlanFragment.class);
        main.getSupportFragmentManager().beginTransaction().detach(plan).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(plan).commitNow();
        assertEquals(2, ((ViewPager) plan.getView().findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    // ---- the screens

    /** MainActivity (signed in or not, as the preferences say), on the plan tab's "我的计划". */
    private Fragment myPlans() {
        return planPage(0, MyPlanFragment.class);
    }

    /** MainActivity on the plan tab's "公共计划". */
    private Fragment publicPlans() {
        return planPage(1, PublicPlanFragment.class);
    }

    private Fragment planPage(int tab, Class<? extends Fragment> type) {
        TestServer.get(); // the app pointed at the server, also for a guest's first test
        main = Screens.tab(R.id.plan_button);
        Fragment plan = Screens.fragment(main, ReadingPlanFragment.class);
        ((TabLayout) plan.getView().findViewById(R.id.tablayout)).getTabAt(tab).select();
        Screens.idle();
        return Screens.fragment(main, type);
    }

    /** The list, once the server's answer filled it. */
    private static RecyclerView loaded(Fragment page, int listId) {
        RecyclerView list = page.getView().findViewById(listId);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        return list;
    }

    /** The rows of a list, without its load-more footer. */
    private static int rows(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        int rows = 0;
        while (rows < adapter.getItemCount() && adapter.getItemViewType(rows) == adapter.getItemViewType(0)) {
            rows++;
        }
        return rows;
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Screens.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tapJoin(RecyclerView challenges, int position) {
        Screens.click(row(challenges, position).findViewById(R.id.tv_join_plan));
    }

    /** Answers yes to the question the screen asks. */
    private static void confirm(String question) {
        Screens.idle();
        assertEquals(question, Screens.dialogText());
        Screens.dialog().findViewById(R.id.tv_prompt_sure).performClick();
        Screens.idle();
    }

    /** Opens the date wheels and takes the day they show (today). */
    private void pickDate(Activity screen, int field) {
        Screens.click(screen, field);
        Screens.popup().getContentView().findViewById(R.id.pop_text_queren_hw).performClick();
        Screens.idle();
        assertEquals(today.toString(), Screens.text(screen, field));
    }

    // ---- the server, as the test's input and to check what it holds

    /** A plan saved on the server as the add screen saves it. */
    private static void savePlan(User user, int type, int quantity, LocalDate begin, LocalDate end) {
        post(user, "/new_reading_program/save_plan",
                "quantity=" + quantity + "&b_time=" + begin + "&e_time=" + end + "&planType=" + type);
    }

    private static List<PlanListBean_2.ResultBean.PlansBean> myPlansOnServer(User user) {
        return new Gson().fromJson(TestServer.post(user.token, "/new_reading_program/my_plan_list", "page=0"),
                PlanListBean_2.class).getResult().getPlans();
    }

    private static List<AllPublicPlanBean.ResultBean.PublicPlansBean> challengesOnServer(String token) {
        return challengesOnServer(token, "/public_plan/all_public_plan");
    }

    private static List<AllPublicPlanBean.ResultBean.PublicPlansBean> challengesOnServer(String token, String path) {
        return new Gson().fromJson(TestServer.post(token, path, "page=0"), AllPublicPlanBean.class).getResult().getPublicPlans();
    }

    private static String post(User user, String path, String form) {
        String reply = TestServer.post(user.token, path, form);
        assertTrue(reply, reply.startsWith("{\"code\":0"));
        return reply;
    }
}
