package ee.quavodex.serialization;

import ee.syrenor.network.api.markus.dto.Show;

import app.magento.client.MagentoServiceFactory;

import ee.quavodex.home.view.ShowResolver;

/**
 * This is used for serializing show instance to string and back again
 */
public class ShowJsonCodec implements ShowResolver {

    /**
     * Parses a string made by getShowKey back into a Show, using the same Gson setup so the two
     * stay symmetric.
     */
    @Override
    public Show findShow(String data) {
        return MagentoServiceFactory.createGson().fromJson(data, Show.class);
    }

    /**
     * The whole show serialized to JSON serves as its key, so equal keys need equal field values.
     */
    @Override
    public String getShowKey(Show show) {
        return MagentoServiceFactory.createGson().toJson(show);
    }

}
