package com.lansavex.library.model.database.bo.promotur;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Ski area figures of the Promotur service: the "data" object of a getSkiarea response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Promotur {

    @JsonProperty("facilities")
    private Facilities facilities;

    @JsonProperty("weather")
    private Weather weather;

    @JsonProperty("slopes")
    private Slopes slopes;

    public Facilities getFacilities() {
        return facilities;
    }

    public Weather getWeather() {
        return weather;
    }

    public Slopes getSlopes() {
        return slopes;
    }

    /**
     * Lifts open out of the total.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Facilities {

        @JsonProperty("open")
        private int open;

        @JsonProperty("total")
        private int total;

        public int getOpen() {
            return open;
        }

        public int getTotal() {
            return total;
        }
    }

    /**
     * skyStatus is 1 clear, 2 partly cloudy, 3 changeable, 4 cloudy, 5 overcast (see
     * PromoturAdapter). temperature is in degrees and wind in km/h.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Weather {

        @JsonProperty("temperature")
        private String temperature;

        @JsonProperty("skyStatus")
        private int skyStatus;

        @JsonProperty("wind")
        private String wind;

        public String getTemperature() {
            return temperature;
        }

        public int getSkyStatus() {
            return skyStatus;
        }

        public String getWind() {
            return wind;
        }
    }

    /**
     * open is the percentage of open slopes; snowHeight is shown as it comes.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Slopes {

        @JsonProperty("open")
        private int open;

        @JsonProperty("snowHeight")
        private String snowHeight;

        public int getOpen() {
            return open;
        }

        public String getSnowHeight() {
            return snowHeight;
        }
    }
}
