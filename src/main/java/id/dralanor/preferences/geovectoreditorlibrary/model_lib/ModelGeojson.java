/*
 * Gson model of a single GeoJSON feature: a type string, a geometry holding a type and
 * coordinates, and a properties map. Every field carries @Expose, so each is kept even when Gson
 * is built to skip unannotated fields.
 */
package id.dralanor.preferences.geovectoreditorlibrary.model_lib;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class ModelGeojson {

    @Expose
    @SerializedName("type")
    private String typeValue;

    @Expose
    @SerializedName("geometry")
    private GeometryValue geometryValue;

    @Expose
    @SerializedName("properties")
    private Map PropertyData;

    public ModelGeojson(String typeValue, GeometryValue geometryValue, Map propertyData) {
        this.typeValue = typeValue;
        this.geometryValue = geometryValue;
        PropertyData = propertyData;
    }

    public String getTypeValue() {
        return typeValue;
    }

    public void setTypeValue(String typeValue) {
        this.typeValue = typeValue;
    }

    public GeometryValue getGeometryValue() {
        return geometryValue;
    }

    public void setGeometryValue(GeometryValue geometryValue) {
        this.geometryValue = geometryValue;
    }

    public Map getPropertyData() {
        return PropertyData;
    }

    public void setPropertyData(Map propertyData) {
        PropertyData = propertyData;
    }

    /**
     * A non-static inner class, so code must create it through a ModelGeojson instance, as in
     * outer.new GeometryValue(...).
     */
    public class GeometryValue{
        @Expose
        @SerializedName("type")
        private String typeValueGeometry;

        @Expose
        @SerializedName("coordinates")
        private List<List> coordinates;

        public GeometryValue(String typeValueGeometry, List<List> coordinates) {
            this.typeValueGeometry = typeValueGeometry;
            this.coordinates = coordinates;
        }

        public String getTypeValueGeometry() {
            return typeValueGeometry;
        }

        public void setTypeValueGeometry(String typeValueGeometry) {
            this.typeValueGeometry = typeValueGeometry;
        }

        public List<List> getCoordinates() {
            return coordinates;
        }

        public void setCoordinates(List<List> coordinates) {
            this.coordinates = coordinates;
        }
    }

}
