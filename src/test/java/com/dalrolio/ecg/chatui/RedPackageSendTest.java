/*
 * Drives the red-package form on Robolectric. form() sets the manager's bounds and default item,
 * answers the game's pay-data and buy-count calls, opens the form from the chat input's button,
 * and waits for the default price to show. The first test changes the count, message and item,
 * then pays. It checks the payment call's arguments and both result dialogs, including a result
 * that arrives while the form is stopped. The second test enters out-of-range counts and checks
 * that the last valid count is offered when the form opens again. The @After hook clears the pay
 * data and turns red packages off.
 */
package com.dalrolio.ecg.chatui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrolio.chatservice.chatui.mamager.RedPackageManager;
import com.dalrolio.chatservice.ndk.ECGNaviteAdapter;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.activity.RedPackageInfoActivity;
import com.dalrolio.ecg.chatui.lib.R;

import org.cocos2dx.ext.Native;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

/** Job 2: the red-package button's form; the game takes the payment and answers its result. */
@RunWith(RobolectricTestRunner.class)
public class RedPackageSendTest extends ConversationTestSupport {
    /**
     * Runs after each test, so the next test starts with no pay data and red packages off; form()
     * turns them back on for itself.
     */
    @After
    public void noPayData() throws Exception {
        Native.answer("getRedEnvelopePayData", null);
        redPackagesOn(false);
    }

    /** The game's red-package switches for the kingdom chat, and packets left to buy. */
    private void redPackagesOn(boolean on) throws Exception {
        // The two switches always change together, and when they are off the buy-count answer is
        // cleared to null rather than set to zero.
        engine(() -> {
            ECGNaviteAdapter.notifyUserSettingSwitchChange("ecg_chat_send_red_envelope", on);
            ECGNaviteAdapter.notifyUserSettingSwitchChange("ecg_chat_send_red_envelope_country", on);
            Native.answer("getUserCanBuyRedEnvelopeNum", on ? 2 : null);
        });
    }

    /** The form for the kingdom chat, as the chat input's red-package button opens it. */
    private ActivityController<RedPackageInfoActivity> form() throws Exception {
        // These bounds produce the hint 'Between 2 and 20 packets' checked in the second test, and
        // "rp-199" makes item b the default, which is why the form opens showing $1.99 and 220.
        RedPackageManager.getInstance().setRedPackage(2, 20, 24, "rp-199");
        // The form reads price and packetGold back from this JSON, so picking item a later shows
        // $0.99 and 100.
        Native.answer("getRedEnvelopePayData", "{\"a\":{\"id\":\"rp-099\",\"dollar\":0.99,\"price\":\"$0.99\",\"packetGold\":100,\"goldDollar\":150},"
                + "\"b\":{\"id\":\"rp-199\",\"dollar\":1.99,\"price\":\"$1.99\",\"packetGold\":220,\"goldDollar\":300}}");
        redPackagesOn(true);
        ChatMainActivity main = mainScreen();
        android.view.View button = input(main).findViewById(R.id.ecg_chatui_input_red_package);
        // The button shows only after the switches reach the input, so the test waits instead of
        // clicking at once.
        waitUntil(button::isShown);
        button.performClick();
        // The click only records the started intent on the main screen's shadow; open(...) builds
        // the form from that intent.
        ActivityController<RedPackageInfoActivity> form = open(RedPackageInfoActivity.class, shadowOf(main).getNextStartedActivity());
        // The default item's price appears only after the pay data is read, so the form is
        // returned once it reads $1.99.
        waitUntil(() -> "$1.99".equals(text(form.get(), R.id.red_package_pay_button_content)));
        return form;
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Clicks the right-hand button of the newest dialog; callers assert that dialog's title first.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(com.dalrolio.chatservice.R.id.customDialogRight).performClick();
    }

    @Test
    public void aPacketIsPaidThroughTheGameWhichAnswersUnpaidOrPaidEvenWhileInFront() throws Exception {
        ActivityController<RedPackageInfoActivity> controller = form();
        RedPackageInfoActivity form = controller.get();
        assertEquals("220", text(form, R.id.red_package_current_count_content)); // the default item
        assertEquals("Goes to the kingdom chat", text(form, R.id.red_package_message_conversation_tip));
        assertTrue(hasWord(((android.widget.ImageView) form.findViewById(R.id.red_package_pay_switch)).getDrawable()));

        ((EditText) form.findViewById(R.id.red_package_count_content)).setText("5");
        ((EditText) form.findViewById(R.id.red_package_message_content)).setText("  good luck ");
        // Opens the item list and picks position 1, which the price and gold that follow show to
        // be item a.
        form.findViewById(R.id.red_package_pay_switch).performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
        assertEquals("$0.99", text(form, R.id.red_package_pay_button_content));
        assertEquals("100", text(form, R.id.red_package_current_count_content));

        Dialog maskWords = ShadowDialog.getLatestDialog(); // the main screen's
        form.findViewById(R.id.red_package_pay_button_container).performClick();
        // The payment call carries the item id, 0, the count and the message with its outer spaces
        // trimmed, so '  good luck ' arrives as 'good luck'.
        assertTrue(Native.received.contains("callPayment:rp-099,0,5,good luck"));
        // the engine stand-in takes no payment: its answer shows, the form stays
        waitUntil(() -> ShadowDialog.getLatestDialog() != maskWords);
        assertEquals("Not paid", dialogText(com.dalrolio.chatservice.R.id.customDialogTitle));
        confirm();
        // An unpaid answer leaves the form open so the player can try again.
        assertFalse(form.isFinishing());

        // the game in front takes the payment; its result still reaches the form
        controller.pause().stop();
        // Status 0 is the answer the form shows as paid, as the dialog title asserted below
        // confirms.
        engine(() -> ECGNaviteAdapter.notifyPayResult("{\"status\":0}"));
        shadowOf(Looper.getMainLooper()).idle();
        controller.start().resume();
        Dialog paid = ShadowDialog.getLatestDialog();
        assertTrue(paid.isShowing());
        assertEquals("Paid: your red packet is sent.", dialogText(com.dalrolio.chatservice.R.id.customDialogTitle));
        confirm();
        // Confirming the paid dialog closes the form.
        assertTrue(form.isFinishing());
    }

    @Test
    public void theCountMustBeWithinTheBoundsAndTheLastValidOneIsOfferedAgain() throws Exception {
        RedPackageInfoActivity form = form().get();
        EditText count = (EditText) form.findViewById(R.id.red_package_count_content);
        // The hint is built from the bounds that form() gives the manager.
        assertEquals("Between 2 and 20 packets", count.getHint().toString());
        // Above the maximum, below the minimum, empty and non-numeric input all get the same
        // dialog, and each one also clears the field.
        for (String wrong : new String[] {"21", "1", "", "x"}) {
            count.setText(wrong);
            form.findViewById(R.id.red_package_pay_button_container).performClick();
            assertEquals("Wrong number of packets", dialogText(com.dalrolio.chatservice.R.id.customDialogTitle));
            assertEquals("Between 2 and 20 packets", dialogText(com.dalrolio.chatservice.R.id.customDialogContent));
            assertEquals("", count.getText().toString());
            confirm();
        }
        // 20 is valid and 21 is not; the reopened form shows 20, so the form remembers the last
        // valid entry, not the last one typed.
        count.setText("20");
        count.setText("21");
        // None of the rejected counts reached the game's payment call.
        assertFalse(Native.received.toString().contains("callPayment"));

        RedPackageInfoActivity again = form().get();
        assertEquals("20", ((EditText) again.findViewById(R.id.red_package_count_content)).getText().toString());
    }
}
