/*
 * Drives the app's screens under Robolectric against a CafeBackend server, so each test covers one
 * job from the click through to server state. Before each test, BaseUrl is pointed at the
 * backend's port and the shared AppUtils fields are reset. Answers reach the screens only when the
 * main looper is idled, which waitFor does in a loop until a condition holds.
 * assertDialogWaitsForTheAnswer swaps in a socket that holds a request open, to check that the
 * progress dialog lasts until the answer. Results are read from toasts, started intents, list
 * rows, the local Database and the backend's users, purchases and reservations.
 */
package com.oblerex.plaseplaystation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import backend.CafeBackend;

import com.oblerex.plaseplaystation.Database.Database;
import com.oblerex.plaseplaystation.Database.ValulationDatabase;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Each job of the app, run through its own screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppTest
{
    /**
     * JUnit builds a new instance for each test, so each test gets its own backend.
     */
    final CafeBackend backend = new CafeBackend();
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception
    {
        // The port comes from backend.start(0). The path prefix is part of BaseUrl because the
        // screens append only the endpoint name.
        AppUtils.BaseUrl = "http://127.0.0.1:" + backend.start(0) + "/admin/app_assets/";
        // Static fields outlive a test, so the push id and credit left by one test are cleared
        // before the next.
        AppUtils.notfyId = "";
        AppUtils.Credit = 0;
        // Registers the seeded account through the backend's register.php handling; the tests then
        // find it as user id 1.
        backend.answer("register.php", Map.of("userMail", "ali@cafe.tr", "userPassword", "pw"));
    }

    // Lets answers still on their way reach this test's screens, not the next test's.
    @After
    public void stopBackend() throws InterruptedException
    {
        // Idles 20 times with 15 ms sleeps, roughly 300 ms, before the server stops.
        for (int i = 0; i < 20; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
        }
        backend.stop();
    }

    // Idles the main looper, where Volley delivers its answers, until the condition holds.
    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Ten-second deadline. The condition is checked before each idle, so one that already
        // holds returns without idling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean())
        {
            // Fails the test once the deadline passes instead of looping forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static void waitForToast(String text) throws InterruptedException
    {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    Intent nextStarted() throws InterruptedException
    {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // peek only waits; get then takes the intent off the queue, so the next call sees the one
        // after it.
        return shadowOf(app).getNextStartedActivity();
    }

    static void assertOpens(Class<?> activity, Intent intent)
    {
        assertEquals(activity.getName(), intent.getComponent().getClassName());
    }

    // Opens the screen that the app started, as the system would.
    static Activity open(Intent intent) throws Exception
    {
        // setup() takes the activity through create, start and resume, as a launch would.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    Activity press(Activity activity, int button) throws Exception
    {
        activity.findViewById(button).performClick();
        return open(nextStarted());
    }

    LoginActivity launch() throws Exception
    {
        // Uses the manifest's launcher intent, so the test also checks which screen starts the
        // app.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertOpens(LoginActivity.class, launcher);
        return (LoginActivity) open(launcher);
    }

    static void type(Activity activity, String mail, String password)
    {
        ((EditText) activity.findViewById(R.id.eMail)).setText(mail);
        ((EditText) activity.findViewById(R.id.ePassword)).setText(password);
    }

    static String message(AlertDialog dialog)
    {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static String row(ListView list, int position, int text)
    {
        // Builds the row's view straight from the adapter, which works even when the list has not
        // been laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(text)).getText().toString();
    }

    /**
     * A full HTTP reply whose body "<html>" is 6 bytes, matching Content-Length. The request
     * therefore succeeds, but the body is not JSON.
     */
    static final String NOT_JSON = "HTTP/1.1 200 OK\r\nContent-Length: 6\r\nConnection: close\r\n\r\n<html>";

    // Sends through a server that takes the request and answers late, with the given reply or
    // none: the progress dialog stays up until the answer and then goes.
    static void assertDialogWaitsForTheAnswer(String reply, Runnable send) throws Exception
    {
        // Dialogs shown before this call are counted and skipped at the end, so only dialogs this
        // send opened must close.
        int shown = ShadowDialog.getShownDialogs().size();
        // Bound to loopback on a free port; nothing answers until the test writes the reply.
        try (ServerSocket slow = new ServerSocket(0, 50, InetAddress.getLoopbackAddress()))
        {
            // No path prefix is needed, since this server never reads the request line.
            AppUtils.BaseUrl = "http://127.0.0.1:" + slow.getLocalPort() + "/";
            send.run();
            // Runs onPreExecute, which shows the progress dialog picked up on the next line.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog progress = ShadowDialog.getLatestDialog();
            // accept waits at most 10 s for the app's request instead of hanging the test.
            slow.setSoTimeout(10000);
            try (Socket request = slow.accept())
            {
                // Idles for about 100 ms while the request is held open; the dialog must survive
                // it.
                for (int i = 0; i < 10; i++)
                {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(10);
                }
                assertTrue(progress.isShowing());
                // An empty reply writes nothing, so the closing socket is the only answer the app
                // gets.
                request.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
            }
        }
        // After the reply, every dialog opened by send must be closed, whichever listener closed
        // it.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().skip(shown).noneMatch(Dialog::isShowing));
    }

    ActivityController<MainActivity> openMain(String credit) throws Exception
    {
        // Stores user id 1, the seeded account, so MainActivity loads its credit.
        new Database(app).dbInsert("1");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TextView amount = main.get().findViewById(R.id.creditAmount);
        // For example, openMain("5") waits for "5 Kredi", which shows the credit reply has
        // arrived.
        waitFor(() -> amount.getText().toString().equals(credit + " Kredi"));
        return main;
    }

    @Test
    public void loginKeepsUserIdAndOpensMain() throws Exception
    {
        LoginActivity login = launch();
        type(login, "ali@cafe.tr", "pw");
        // No wait is needed before nextStarted, which idles until the login answer has started
        // MainActivity.
        login.findViewById(R.id.buttonLogin).performClick();
        assertOpens(MainActivity.class, nextStarted());
        assertEquals("1", new Database(app).getUserId());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception
    {
        LoginActivity login = launch();
        type(login, "ali@cafe.tr", "");
        login.findViewById(R.id.buttonLogin).performClick();
        // The empty-field check is synchronous, so the toast is there without idling.
        assertEquals("Lütfen bilgileri boş geçmeyiniz!", ShadowToast.getTextOfLatestToast());
        type(login, "ali@cafe.tr", "yanlis");
        login.findViewById(R.id.buttonLogin).performClick();
        waitForToast("Email veya Şifre hatalı.");
        // A refused login stores no user id.
        assertEquals(0, new Database(app).getRowCount());
        // The fields still hold the wrong password; only the dialog's lifetime is checked.
        assertDialogWaitsForTheAnswer("", () -> login.findViewById(R.id.buttonLogin).performClick());
    }

    @Test
    public void storedUserGoesStraightToMain() throws Exception
    {
        new Database(app).dbInsert("1");
        // With a stored id, LoginActivity finishes during setup and hands over to MainActivity
        // without a click.
        assertTrue(launch().isFinishing());
        assertOpens(MainActivity.class, nextStarted());
    }

    @Test
    public void noNetworkShowsAlert() throws Exception
    {
        // A null active network makes the device look offline at launch.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        launch();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Internet Erişimi", ((TextView) alert.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void registerOnceAMail() throws Exception
    {
        // Login's register button opens RegisterActivity, whose own button has the same id.
        RegisterActivity register = (RegisterActivity) press(launch(), R.id.buttonRegister);
        register.findViewById(R.id.buttonRegister).performClick();
        assertEquals("Lütfen bilgileri boş geçmeyiniz!", ShadowToast.getTextOfLatestToast());
        type(register, "ayse@cafe.tr", "pw2");
        register.findViewById(R.id.buttonRegister).performClick();
        waitForToast("Kaydınız oluşturuldu, giriş yapabilirsiniz.");
        assertTrue(register.isFinishing());
        // The backend's login reply shows the new account exists as user id 2, after the seeded
        // one.
        assertEquals("{\"data\":\"1\",\"userId\":\"2\"}", backend.answer("login.php", Map.of("userMail", "ayse@cafe.tr", "userPassword", "pw2")));

        // A fresh screen is needed, since the first one finished after registering.
        register = Robolectric.setupActivity(RegisterActivity.class);
        type(register, "ali@cafe.tr", "other");
        register.findViewById(R.id.buttonRegister).performClick();
        waitForToast("Bu e-mail adresi zaten kayıtlı.");
        assertDialogWaitsForTheAnswer("", register.findViewById(R.id.buttonRegister)::performClick);
    }

    @Test
    public void mainShowsCreditAndMailAndReloadsOnResume() throws Exception
    {
        // Answering addBonus.php for user 1 beforehand gives the 5 credits that openMain waits
        // for.
        backend.answer("addBonus.php", Map.of("UserId", "1"));
        ActivityController<MainActivity> main = openMain("5");
        // MainActivity also copies the credit into AppUtils.Credit, which the shop checks.
        assertEquals(5, AppUtils.Credit);
        main.get().findViewById(R.id.buttonProfile).performClick();
        // The profile button shows the stored user's mail in an alert.
        assertEquals("E-Mail Adresiniz:\nali@cafe.tr", message((AlertDialog) ShadowDialog.getLatestDialog()));

        backend.answer("buy.php", Map.of("UserId", "1", "ProductId", "1"));
        // The buy made on the backend lowers the credit from 5 to 2; pause then resume must fetch
        // it again.
        main.pause().resume();
        TextView amount = main.get().findViewById(R.id.creditAmount);
        waitFor(() -> amount.getText().toString().equals("2 Kredi"));
        // Run once with no reply and once with a non-JSON body; both times the credit screen's
        // dialog must last until the answer.
        assertDialogWaitsForTheAnswer("", () -> Robolectric.buildActivity(MainActivity.class).setup());
        assertDialogWaitsForTheAnswer(NOT_JSON, () -> Robolectric.buildActivity(MainActivity.class).setup());
    }

    @Test
    public void unknownUserResetsDatabaseAndReturnsToLogin() throws Exception
    {
        // 99 is an id the backend does not know.
        new Database(app).dbInsert("99");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertOpens(LoginActivity.class, nextStarted());
        assertEquals(0, new Database(app).getRowCount());
    }

    @Test
    public void pushIdIsSentWithCreditRequest() throws Exception
    {
        openMain("0");
        CafeBackend.User user = backend.users.get("1");
        // notfyId was emptied in startBackend, so a non-empty value on the server came from the
        // credit request.
        waitFor(() -> !user.notfyId.isEmpty());
        assertEquals(AppUtils.notfyId, user.notfyId);
    }

    @Test
    public void instagramButtonShowsBonusOnMondays() throws Exception
    {
        MainActivity main = openMain("0").get();
        // The expected drawable and target depend on the weekday the test runs.
        boolean monday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY;
        ImageView button = main.findViewById(R.id.buttonInstagram);
        assertEquals(monday ? R.drawable.btn_bonus : R.drawable.btn_instagram, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        Intent next = nextStarted();
        if (monday)
        {
            assertOpens(GiftActivity.class, next);
        }
        else
        {
            assertEquals("https://www.instagram.com/gamecafe/", next.getDataString());
        }
    }

    @Test
    public void bonusIsCollectedOnceAWeek() throws Exception
    {
        new Database(app).dbInsert("1");
        Robolectric.setupActivity(GiftActivity.class).findViewById(R.id.buttonCollect).performClick();
        assertOpens(MainActivity.class, nextStarted());
        // The first collect raises user 1's backend credit to 5.
        assertEquals(5, backend.users.get("1").credit);

        Robolectric.setupActivity(GiftActivity.class).findViewById(R.id.buttonCollect).performClick();
        waitForToast("Haftada yalnız bir defa yararlanabilirsiniz.");
        // The refusal leaves the credit at 5.
        assertEquals(5, backend.users.get("1").credit);
        assertDialogWaitsForTheAnswer("", Robolectric.setupActivity(GiftActivity.class).findViewById(R.id.buttonCollect)::performClick);
    }

    @Test
    public void reservationPostsTheTickedPackagesCount() throws Exception
    {
        ReservationActivity reservation = (ReservationActivity) press(openMain("0").get(), R.id.buttonReservation);
        reservation.findViewById(R.id.buttonSend).performClick();
        assertEquals("Lütfen öncelikle masa tipi seçiniz.", ShadowToast.getTextOfLatestToast());
        // Selecting Standart starts the count at 1, so add, add, sub gives 1+1+1−1 = 2 before
        // send.
        for (int id : new int[]{R.id.buttonStandart, R.id.addStandart, R.id.addStandart, R.id.subStandart, R.id.buttonSend})
        {
            reservation.findViewById(id).performClick();
        }
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Seçtiğini Paket: Standart Paket\nMasa Sayısı: 2", message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertOpens(SuccessfullyActivity.class, nextStarted());
        // TableTotal carries the counted 2, and PacketType "1" is what is sent for the standard
        // package.
        assertEquals(Map.of("UserId", "1", "TableTotal", "2", "PacketType", "1"), backend.reservations.get(0));
    }

    @Test
    public void reservationCapsTablesAndReportsARefusal() throws Exception
    {
        // Unknown id 99, so the backend refuses the reservation.
        new Database(app).dbInsert("99");
        ReservationActivity reservation = Robolectric.setupActivity(ReservationActivity.class);
        reservation.findViewById(R.id.buttonVip).performClick();
        // From 1, four adds would reach 5; the counter stops at 4 and the cap toast shows.
        for (int i = 0; i < 4; i++)
        {
            reservation.findViewById(R.id.addStandart).performClick();
        }
        assertEquals("4", ((TextView) reservation.findViewById(R.id.tStandartAmount)).getText().toString());
        assertEquals("En fazla 4 masa rezerve edebilirsiniz.", ShadowToast.getTextOfLatestToast());
        reservation.findViewById(R.id.buttonSend).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm reports the Vip selection with 1 table, not the standard counter's 4.
        assertEquals("Seçtiğini Paket: Vip Paket\nMasa Sayısı: 1", message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Bir hata oluştu lütfen daha sonra tekrar deneyiniz");
        // The refusal stores nothing.
        assertTrue(backend.reservations.isEmpty());
        // Sending needs the confirm's positive button, so both clicks go in the run.
        assertDialogWaitsForTheAnswer("", () -> {
            reservation.findViewById(R.id.buttonSend).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
    }

    @Test
    public void successScreenReturnsToMain() throws Exception
    {
        SuccessfullyActivity success = Robolectric.setupActivity(SuccessfullyActivity.class);
        success.findViewById(R.id.resumeButton).performClick();
        assertOpens(MainActivity.class, nextStarted());
        assertTrue(success.isFinishing());
    }

    @Test
    public void announcementsShowTheirDates() throws Exception
    {
        NewsActivity news = (NewsActivity) press(openMain("0").get(), R.id.buttonAnnouncements);
        ListView list = news.findViewById(R.id.listNews);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("FIFA Turnuvası", row(list, 0, android.R.id.text1));
        // text2 is the formatted date, a newline and the content, as built in NewsActivity's
        // parser.
        assertEquals("12 Ara 2026 18:30\nCumartesi 14:00'te başlıyor.", row(list, 0, android.R.id.text2));
    }

    @Test
    public void shopBuysOnlyWithinTheCredit() throws Exception
    {
        backend.answer("addBonus.php", Map.of("UserId", "1"));
        // The bonus gives a credit of 5; buying the product at row 0 must bring it down to 2.
        PurchasesActivity shop = (PurchasesActivity) press(openMain("5").get(), R.id.buttonShop);
        ListView list = shop.findViewById(R.id.listProducts);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("1 Saat Oyun", row(list, 1, android.R.id.text1));
        assertEquals("10 Kredi", row(list, 1, android.R.id.text2));
        // Row 1 costs 10, above the credit of 5, so no request is made and the toast shows at
        // once.
        shadowOf(list).performItemClick(1);
        assertEquals("Krediniz yetersiz.", ShadowToast.getTextOfLatestToast());
        shadowOf(list).performItemClick(0);
        assertOpens(MainActivity.class, nextStarted());
        // 5 minus row 0's price leaves 2, and one purchase is recorded.
        assertEquals(2, backend.users.get("1").credit);
        assertEquals(1, backend.purchases.size());
        assertDialogWaitsForTheAnswer("", () -> shadowOf(list).performItemClick(0));
    }

    @Test
    public void contactShowsTheCafesDetails() throws Exception
    {
        Activity contact = press(openMain("0").get(), R.id.buttonContact);
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole window for a view whose text equals the contact_phone string.
        contact.getWindow().getDecorView().findViewsWithText(found, contact.getString(R.string.contact_phone), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void databaseKeepsTheNewestUserIdUntilReset()
    {
        Database db = new Database(app);
        // An empty table gives null, not an exception.
        assertNull(db.getUserId());
        db.dbInsert("1");
        db.dbInsert("2");
        // The later insert wins.
        assertEquals("2", db.getUserId());
        db.resetTable();
        assertEquals(0, db.getRowCount());
        assertNull(db.getUserId());
    }

    @Test
    public void valulationDatabaseKeepsQuizIdsInOrder()
    {
        ValulationDatabase db = new ValulationDatabase(app);
        db.addQuiz("q7");
        // null is stored as a row too, and duplicates are kept.
        db.addQuiz(null);
        db.addQuiz("q7");
        assertEquals(Arrays.asList("q7", null, "q7"), db.getListDatabase());
        List<? extends Map<String, String>> rows = db.getIdList();
        // Row ids start at 1 and come back as strings.
        assertEquals(Map.of("id", "1", "quiz_id", "q7"), rows.get(0));
        assertNull(rows.get(1).get("quiz_id"));
        db.resetTable();
        assertEquals(0, db.getRowCount());
    }

    @Test
    public void appUtilsFormatsDates()
    {
        // Reformats a date-time string to day, short month name, year and hours:minutes.
        assertEquals("03 Kas 2026 09:05", AppUtils.getDate("2026-11-03 09:05:00"));
        // Only the shape is checked, since these two return the current time.
        assertTrue(AppUtils.getFormattedTime().matches("\\d\\d-\\d\\d-\\d{4}"));
        assertTrue(AppUtils.getDateTime().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
    }
}
