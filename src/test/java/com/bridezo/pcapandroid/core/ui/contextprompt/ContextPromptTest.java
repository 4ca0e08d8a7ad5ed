package com.bridezo.pcapandroid.core.ui.contextprompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bridezo.pcapandroid.core.model.FormField;
import com.bridezo.pcapandroid.core.model.FormFieldPart;
import com.bridezo.pcapandroid.core.ui.webview.WebView;
import com.bridezo.pcapandroid.core.ui.webview.WebViewActivity;
import com.google.gson.JsonObject;
import com.zalromex.Pcap.driver.AppDriver;
import com.zalromex.Pcap.server.Json;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 2: the context prompt a server message holds for the investment checkup, answered on its button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContextPromptTest {
    private final AppDriver a = new AppDriver();

    @After
    public void stop() {
        a.stop();
    }

    @Test
    public void checkupPromptIsAnsweredAndOpensItsPage() throws Exception {
        a.signIn().start("startInvestmentCheckup");
        a.tap("Check your stocks");
        assertNotNull("the prompt sheet shows", a.dialog());
        assertTrue(a.texts().toString(), a.texts().contains("Your stocks are above your target allocation"));
        a.app.screenshot(a.dialog().getWindow().getDecorView(), "contextPrompt");

        a.tap("Show me");

        JsonObject message = a.user().message(7005);
        assertNotEquals(-1, Json.lng(message, "lastViewedTime", -1));
        assertEquals("SHOW_ME", Json.str(message, "_actionKey", ""));
        assertNull("the sheet closed", a.dialog());
        assertEquals(WebViewActivity.class, a.app.screen.getClass());
        String url = a.first(WebView.class).getRootURL();
        assertTrue(url, url.startsWith(a.app.server.rootUrl() + "help/userMessage?userMessageId=7005"));
        assertTrue(AppDriver.page(url).contains("<h1>Your checkup is ready</h1>"));
    }

    @Test
    public void numericDependencyIsMetWhenThePromptValueSatisfiesIt() {
        FormField field = new FormField();
        field.depends = "age>\"18\"";
        FormFieldPart age = new FormFieldPart();
        age.id = "age";
        age.value = "20";
        assertTrue(field.hasDependencyOnPromptPartValue(age));
    }
}
