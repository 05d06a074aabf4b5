package app.agent.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velledex.agent.messaging.ClientControlMessage;
import com.velledex.agent.messaging.model.ClientMessage;
import com.velledex.agent.messaging.model.ClientResult;
import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.agent.messaging.model.ProductForClient;
import com.velledex.common.config.ShippedConfig;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The console's catalogue reaches the app. A reply carries its items in the body's
 * itemList array next to clientResult; they are read from there (they were read as if the whole
 * body were the array, so no item ever arrived).
 */
public class ClientMessageItemsTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void config() throws Exception {
        ShippedConfig.install(tmp.getRoot());
    }

    private static ClientMessage<?> parse(String body) {
        ClientControlMessage reply = new ClientControlMessage();
        reply.setContentText(body);
        return MmcCommunications.parseClientMessage(reply, "getProducts");
    }

    @Test
    public void itemsComeFromTheItemList() {
        ClientMessage<?> message = parse("{\"clientResult\":\"SUCCESSFUL\",\"itemList\":[{\"oid\":7,"
                + "\"productId\":\"product-1\",\"productCategory\":\"SECURE_WIFI\","
                + "\"productBillingMethod\":\"GOOGLE_PLAY_STORE\"}]}");

        assertEquals(ClientResult.SUCCESSFUL, message.getClientResult());
        assertEquals(1, message.getItemList().size());
        ProductForClient product = (ProductForClient) message.getItemList().get(0);
        assertEquals("product-1", product.getProductId());
        assertEquals(ProductBillingMethod.GOOGLE_PLAY_STORE, product.getProductBillingMethod());

        assertNull(parse("{\"clientResult\":\"ACTIVE_LICENSE_NOT_FOUND\"}").getItemList());
    }
}
