package scratch;

import app.settings.*;
import com.velledex.common.config.ShippedConfig;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TypesScratch {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    @Test public void types() throws Exception {
        ShippedConfig.install(tmp.getRoot());
        SettingsProvider d = new SettingsProvider();
        for (SettingKey k : SettingKey.values()) {
            try {
                Preference2 p = d.getSettingValue(k);
                if (p == null) { System.out.println("NULLDEF " + k); continue; }
                String a = k.getType().name(), b = p.getType().name();
                if (!a.equalsIgnoreCase(b) && !(a.equals("STRINGSET") && b.equals("StringSet")))
                    System.out.println("MISMATCH " + k + " key=" + a + " default=" + b);
            } catch (Throwable t) { System.out.println("THROW " + k + " " + t); }
        }
    }
}
