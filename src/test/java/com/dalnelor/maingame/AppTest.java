/*
 * Base of the app test classes: the stub server is started before each class's first test, and
 * AppHarness.settle drains the static pools and event buses after every test so that one app
 * cannot reach into the next.
 */
package com.dalnelor.maingame;

import org.junit.After;
import org.junit.BeforeClass;

/** What each app test class shares: the stub server up before its first app starts, and each app settled after its test. */
public abstract class AppTest {

    /** Up before the first test's app starts, so that its start-up SDK init reaches the server. */
    @BeforeClass
    public static void server() throws Exception {
        AppHarness.startServer();
    }

    /** Lets this test's app finish what it still has out before the next test's app starts. */
    @After
    public void settle() throws Exception {
        AppHarness.settle();
    }
}
