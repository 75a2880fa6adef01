/*
 * The start of either app under Robolectric, with the station server stand-in (see AndroidHost):
 *   mvn -q test -Dtest=AppStart -Dapp=radio7 -Dseconds=30 -Dsurefire.failIfNoSpecifiedTests=false
 * It prints each screen as it changes, then ends.
 */
package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AndroidHost host = new AndroidHost(System.getProperty("app", "radio"));
        host.launch();
        host.run(Long.getLong("seconds", 30) * 1000);
        host.close();
    }
}
