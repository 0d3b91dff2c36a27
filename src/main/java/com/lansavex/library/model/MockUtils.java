/*
 * Produces fixed and randomized sample data for the app's model objects: themes, home highlights,
 * wishlists, image URLs and AR points of interest. The theme and highlight builders walk the
 * ThematismUtils.Thematism values, skip error, and use a running counter to index several parallel
 * eleven-entry arrays, so position i in each array belongs to the same item. Image addresses are
 * built by appending relative paths to host. AR points are placed at random offsets around a given
 * Location. All fields are static final constants, so calls share no changing state.
 */
package com.lansavex.library.model;

import android.location.Location;

import com.lansavex.library.model.database.bo.BaseContent;
import com.lansavex.library.model.database.bo.BaseContentItineraryTrackPoint;
import com.lansavex.library.model.database.bo.BaseContentMedia;
import com.lansavex.library.model.database.bo.SharedMedia;
import com.lansavex.library.model.database.bo.Theme;
import com.lansavex.library.model.database.bo.Wishlist;
import com.lansavex.library.utils.ThematismUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MockUtils {

    /**
     * Base URL put in front of every relative path in imageName and themeIageName; it ends with a
     * slash, so those paths are appended without adding one.
     */
    public static final String host = "http://mocks.example/fvgmock/";
    /**
     * Id for the blank highlight from getEmptyHighlight, distinct from the numeric ids "0" to "10"
     * given by getHomeHighlightList.
     */
    public static final String EMPTY_ID = "NO_ID_IS_EMPTY";

    public MockUtils() {
    }
    /**
     * Shared HTML body set as the HTML description of every highlight from getHomeHighlightList;
     * it holds markup such as strong, br and anchor tags rather than plain text.
     */
    private static final String htmlDescription =
            "<strong></strong><br />\n" +
                    "L'<strong>antica Abbazia Benedettina Santa Maria in Sylvis</strong> di <a href=\"/code/11627\">Sesto al Reghena</a>, fondata nella prima metà dell'VIII secolo, ospita una vasta esposizione di <strong>reperti lapidei e sculture</strong>, dall'epoca romana fino al Medioevo. <br />\n" +
                    " <br />\n" +
                    " L'Abbazia, devastata dagli Ungari nel 889, risorse fortificata e assunse l'<strong>aspetto di castello medioevale</strong> con un sistema difensivo formato da torri e fossati. <br />\n" +
                    " <br />\n" +
                    " Dell'antica Abbazia di Sesto al Reghena, puoi oggi osservare la torre d'ingresso risalente alla fine del '400, la basilica, la residenza dell'abate (oggi Municipio), la cancelleria abbaziale e la canonica. <br />\n" +
                    " <br />\n" +
                    " La <strong>Basilica</strong> eretta nelle forme romanico-bizantine (tre navate, cripta interrata e presbiterio sopraelevato) è decorata da un <strong>ciclo di affreschi della scuola di Giotto</strong> (1316-1320). <br />\n" +
                    " <br />\n" +
                    " Nella <strong>cripta</strong> si conservano l'urna di Santa Anastasia, splendido monumento di età longobarda, la quattrocentesca Pietà in pietra arenaria da attribuire ad un maestro tedesco, e l'Annunciazione risalente agli inizi del XIV secolo. <br />\n" +
                    " <br />\n" +
                    " L'<strong>Abbazia Benedettina Santa Maria in Sylvis</strong> di Sesto al Reghena è stata fin dalle origini impreziosita dalle donazioni di Carlo Magno che potrai ritrovare raffigurato nel ciclo di affreschi cavallereschi (di carattere profano) della loggetta situata alla sinistra dell'ingresso.<br />\n" +
                    " <strong><br />\n" +
                    " Servizi</strong> <br />\n" +
                    " Visite guidate (con preavviso)<br />\n" +
                    " Bookshop <br />\n" +
                    " Parzialmente accessibile ai disabili <br />\n" +
                    " <strong><br />\n" +
                    " Abbazia Benedettina Santa Maria in Sylvis</strong><br />\n" +
                    " Piazza Castello, 3<br />\n" +
                    " I - 33079 Sesto al Reghena (PN)<br />\n" +
                    " Tel.: +39 0000 000000<br />\n" +
                    " Fax: +39 0000 000001<br />\n" +
                    " <a href=\"mailto:contact@mail.example?subject=Richiesta%20informazioni%20proveniente%20dal%20sito%20della%20TurismoFVG\">contact@mail.example</a><br />\n" +
                    " <strong><br />\n" +
                    " Orario di apertura</strong> <br />\n" +
                    " Orario invernale (da ottobre a marzo): tutti i giorni dalle ore 9.00 alle 12.00 e dalle ore 15.00 alle 17.30 <br />\n" +
                    " Orario di apertura estivo (da aprile a settembre): tutti i giorni dalle ore 9.00 alle 12.00 e dalle ore 15.00 alle 18.30 <br />\n" +
                    " La domenica, durante le funzioni liturgiche (ore 10.30), l'Abbazia non è visitabile.<br />\n" +
                    " <br />\n" +
                    " <strong>Ingresso gratuito</strong> <br />\n" +
                    "<br />";
    /**
     * Indexed by the running counter in getThemeList, so its order must match themeIageName entry
     * for entry.
     */
    private static final String[] themename = {"Snow", // Neve
            "Sea", // Mare
            "Taste", // Gusto
            "Nature", // Natura
            "Culture", // Cultura
            "Events", // Eventi
            "Bike", // Bicicletta
            "Motorbike", // Motocicletta
            "Sport", // Sport
            "Wwi centenary 2014-18",
            "Golf" // Golf
    };
    /**
     * locations, titles, descriptions and imageName are parallel: entry i of each belongs to
     * highlight i, so any addition or reordering must be made in all four together.
     */
    private static final String[] locations = {"Carnia, Zoncolan", "Latisana, Lignano Sabbiadoro", "Gorizia, Borgo San Daniele", "Valromana, Fusine", "Trieste, Contrada Bottari", "Pordenone, Convento di San Francesco", "Carnia, Sauris di Sopra", "Collio, Cormons", "Carso, Alpi Carniche, Dolomiti", "Carso goriziano, Fogliano Redipuglia", "Alpi Giulie, Tarvisio"};
    private static final String[] titles = {"Lo sci secondo il Friuli Venezia Giulia", "Sapore di mare", "Non solo prosciutto", "Da Fusine in Valromana al rifugio Zacchi", "I caffè di Trieste", "Dedica Festival 20a edizione", "Lago di Sauris", "Collio in vespa", "Via Alpina", "Sulle tracce della storia tra il Carso goriziano e Caporetto", "Golf & Country Club Tarvisio"};
    private static final String[] descriptions = {"Scopri i segreti dei migliori istruttori di sci della regione e mettiti alla prova", "Scegli Ligano Sabbiadoro per immergerti in un mare di divertimento e relax insieme alla tua famiglia, ai tuoi amici o al tuo partner", "San Daniele è anche luogo di vino: scopri i monovitigni Albis, Gortmarin e Jiasik", "Camminata", "La moda veneziana del 700 con un'inconfondibile impronta viennese", "Scrivere tra due culture, uno sguardo duplice sul mondo", "Questo lago artificiale è una vera perla immersa in una corice paesaggistica tutta da scoprire", "Tra le verdi colline del Collio pioi noleggiare una Vespa per trascorrere piacevoli ore in libertà", "La via Alpina si sviluppa lungo 5 itinerari internazionali, attraverso 8 Paesi, 342 tappe e più di 5000km di escurzioni tra 0 e 3000 m", "A partire da 128€", "A 800 mt sul livello del mare, offre un caratteristico percorso di montagna con ampi fairways naturali sull'altipiano"};
    private static final String[] imageName = {"img/snow.png",
            "img/sea.png",
            "img/taste.png",
            "img/nature.png",
            "img/culture.png",
            "img/events.png",
            "img/bike.png",
            "img/moto.png",
            "img/sport.png",
            "img/grandeguerra.png",
            "img/golf.png"};

    /**
     * Theme images, parallel with themename; a theme at counter i gets host plus entry i.
     */
    private static final String[] themeIageName = {"temi/theme_snow_img.png",
            "temi/theme_sea_img.png",
            "temi/theme_taste_img.png",
            "temi/theme_nature_img.png",
            "temi/theme_culture_img.png",
            "temi/theme_events_img.png",
            "temi/theme_bike_img.png",
            "temi/theme_motorbike_img.png",
            "temi/theme_sport_img.png",
            "temi/theme_WWI_img.png",
            "temi/theme_golf_img.png"};

    /**
     * Builds one Theme per non-error Thematism value, in enum order. Because themename and
     * themeIageName have eleven entries each, more than eleven non-error values would make the
     * indexing throw ArrayIndexOutOfBoundsException.
     */
    public static ArrayList<Theme> getThemeList() {

        ArrayList<Theme> list = new ArrayList<>();
        // Advances only for non-error values, so it stays dense from 0 and error takes no array
        // slot; it is a long for setIdentifier and cast to int for indexing.
        long i = 0;
        for (ThematismUtils.Thematism t : ThematismUtils.Thematism.values()) {
            if (!t.equals(ThematismUtils.Thematism.error)) {

                Theme tema = new Theme();
                tema.setIdentifier(i);
                tema.setVideoUrl("https://www.youtube.com/watch?v=VxvDVhjALoU");
                tema.setName(themename[(int) i]);
                tema.setImageUrl(host + themeIageName[(int) i]);
                // The theme color is the enum constant's name, so it matches the Thematism value
                // that produced this theme.
                tema.setColor(t.name());

                list.add(tema);
                i ++;

            }
        }
        return list;

    }

    /**
     * Builds one highlight per non-error Thematism value, indexing the four parallel arrays by a
     * counter that skips error, and sets feature flags by hard-coded index sets. Like
     * getThemeList, it needs at most eleven non-error values.
     */
    public static ArrayList<BaseContent> getHomeHighlightList(){

        ArrayList<BaseContent> list = new ArrayList<BaseContent>();

        int i = 0;
        for (ThematismUtils.Thematism t : ThematismUtils.Thematism.values()) {
            if (!t.equals(ThematismUtils.Thematism.error)) {
                BaseContent highligh = new BaseContent();

                // Type 2 is also the type set by getEmptyHighlight.
                highligh.setType(2);
                highligh.setBaseContentId(String.valueOf(i));
                highligh.setPreviewImageUrl(host + imageName[i]);
                highligh.setLocation(locations[i]);
                highligh.setTitle(titles[i]);
                highligh.setDescriptionLong(descriptions[i]);
                // The flag sets overlap: for i = 1 the highlight gets AR, 3D and game codes plus
                // widget type 3 and darkGreen, while i = 5 gets 3D and game, widget type 3,
                // accessibility and darkOrange.
                if (i == 1 || i == 3 || i == 7 || i == 10) {
                    highligh.setCodeAR("ar");
                }
                if (i == 1 || i == 5 || i == 7 || i == 8) {
                    highligh.setCode3D("3d");
                }
                if (i == 1 || i == 5 || i == 6 || i == 9) {
                    highligh.setCodeGame("game");
                }
                // The three widget sets do not overlap, so each index gets at most one type;
                // indexes 4 and 8 are in none and keep whatever widget type BaseContent starts
                // with.
                if (i == 0 || i == 3 || i == 7) {
                    highligh.setWidgetType(1L);
                }
                if (i == 1 || i == 5 || i == 9) {
                    highligh.setWidgetType(3L);
                }
                if (i == 2 || i == 6 || i == 10) {
                    highligh.setWidgetType(2L);
                }
                if (i == 0 || i == 5 || i == 6) {
                    highligh.setAccessibility(true);
                }

                // Indexes 2, 7, 8, 9 and 10 are in neither color set and get no color here.
                if (i == 0 || i == 5 || i == 6) {
                    highligh.setColor(ThematismUtils.Thematism.darkOrange.name());
                }

                if (i == 1 || i == 3 || i == 4) {
                    highligh.setColor(ThematismUtils.Thematism.darkGreen.name());
                }

                highligh.setDescriptionHTML(htmlDescription);

                list.add(highligh);

                i++;
            }
        }

        return list;
    }

    /**
     * Returns a blank highlight with empty texts, null image URLs and widget type 1, marked by
     * EMPTY_ID.
     */
    public static BaseContent getEmptyHighlight(){
        BaseContent highligh = new BaseContent();

        highligh.setType(2);
        highligh.setBaseContentId(EMPTY_ID);
        highligh.setPreviewImageUrl(null);
        highligh.setImageUrl(null);
        highligh.setLocation("");
        highligh.setTitle("");
        highligh.setDescriptionShort("");
        highligh.setDescriptionLong("");
        highligh.setDescriptionHTML("");
        highligh.setAccessibility(false);
        highligh.setWidgetType(1L);

        return highligh;
    }

    /**
     * Returns full URLs for the first five entries of imageName, snow through culture in array
     * order.
     */
    public static List<String> getImagesUrls(){

        List<String> urls = new ArrayList<>();
        for(int i=0;i<5;i++){
            urls.add(host + imageName[i]);
        }
        return urls;
    }

    /**
     * Returns null, so callers must check for null before iterating; the same holds for the two
     * methods below.
     */
    public static List<SharedMedia> getSharedMedias(){
        return null;
    }
    
    public static List<BaseContentItineraryTrackPoint> getItineraryTrackPointCollection(){
        return null;
    }
    
    public static List<BaseContentMedia> getBaseContentImagesCollection(){
        return null;
    } 
    
    /**
     * Creates numberOfPlaces points with ids and names numbered from 1; zero or a negative count
     * yields an empty array. position must be non-null because its coordinates are read for each
     * point.
     */
    public static JSONArray getARPoiAroundPosition(Location position, int numberOfPlaces) {
        
        JSONArray pois = new JSONArray();
        
        for (int i = 1; i <= numberOfPlaces; i++) {
            HashMap<String, String> poiInformation = new HashMap<String, String>();
            poiInformation.put("id", String.valueOf(i));
            poiInformation.put("name", "POI#" + i);
            poiInformation.put("description", "This is the description of POI#" + i);
            
            // Each point gets its own random offset, so repeated calls with the same position give
            // different coordinates.
            double[] poiLocationLatLon = getRandomLatLonNearby(position.getLatitude(), position.getLongitude());
            poiInformation.put("latitude", String.valueOf(poiLocationLatLon[0]));
            poiInformation.put("longitude", String.valueOf(poiLocationLatLon[1]));
            
            //-32768 marks an unknown altitude
            poiInformation.put("altitude", String.valueOf(-32768.0F));
            
            // The map holds only strings, so latitude, longitude and altitude reach the JSON as
            // strings, not numbers.
            pois.put(new JSONObject(poiInformation));
        }
        
        return pois;
    }
    
    /**
     * Keeps at most numberOfPlaces entries from pois, in input order, skipping those whose
     * description is empty, and moves each kept entry to a random spot near position.
     */
    public static JSONArray normalizePoisAroundPosition(JSONArray pois, Location position, int numberOfPlaces) 
        throws JSONException 
    {
        JSONArray returnValue = new JSONArray();
        
        final int poiCount = pois.length();
        // Stops at whichever comes first, the end of the input or the requested count; skipped
        // entries do not count toward it.
        for (int poiPosition = 0; poiPosition < poiCount && returnValue.length() < numberOfPlaces; poiPosition++) {
            // The cast throws ClassCastException if an element is not a JSON object.
            JSONObject poiObject = (JSONObject) pois.get(poiPosition);
            if (poiObject != null) {
                // getString throws JSONException when "description" is absent, which ends the
                // whole call instead of skipping that entry.
                String description = poiObject.getString("description");
                if (description != null && description.length() > 0) {
                    double[] poiLocationLatLon = getRandomLatLonNearby(position.getLatitude(), position.getLongitude());       
                    // The input objects are changed in place, so after the call the entries in
                    // pois and in the result are the same objects with new coordinates.
                    poiObject.put("latitude", String.valueOf(poiLocationLatLon[0]));
                    poiObject.put("longitude", String.valueOf(poiLocationLatLon[1]));

                    returnValue.put(poiObject);
                }
            }
        }
        return returnValue;
    }

    /**
     * Math.random() is in [0, 1), so dividing by 5 and subtracting 0.1 gives an offset in [-0.1,
     * 0.1) degrees on each axis; with lat 45.0, a draw of 0 gives 44.9 and a draw of 0.5 gives
     * 45.0.
     */
    private static double[] getRandomLatLonNearby(double lat, double lon) {
        return new double[]{(Math.random() / 5) + lat - 0.1, (Math.random() / 5) + lon - 0.1};
    }

    /**
     * Ignores themeIdentifier and returns the same twelve labels, in a new array on each call.
     */
    public static String[] getFilterLabel(String themeIdentifier) {
        String[] label = {"item1",
                "item2",
                "item3",
                "item4",
                "item5",
                "item6",
                "item7",
                "item8",
                "item9",
                "item10",
                "item11",
                "item12",};
        return label;
    }
    public static Wishlist getMyFvgEmptyWishlist(){
        Wishlist wishlist = new Wishlist();
        wishlist.setTitle("New wishlist");
        return wishlist;
    }
    /**
     * Same title as getMyFvgEmptyWishlist plus a description.
     */
    public static Wishlist getMyFvgWishlist(){
        Wishlist wishlist = new Wishlist();
        wishlist.setTitle("New wishlist");
        wishlist.setDescription("Lorem ipsum dolor sit, amet, consectetur, adipisci.");
        return wishlist;
    }
    /**
     * Builds five separate wishlists titled "New wishlist 0" through "New wishlist 4".
     */
    public static List<Wishlist> getMyFvgWishlists(){
        List<Wishlist> result = new ArrayList<Wishlist>();
        for(int i = 0; i< 5; i++){
           Wishlist temp = getMyFvgWishlist();
           temp.setTitle(temp.getTitle() + " " + i);
            result.add(temp);
        }

        return  result;
    }

    /**
     * Reuses getHomeHighlightList, so the items carry the same flags and colors, then adds My FVG
     * dates.
     */
    public static List<BaseContent> getMyFvgBaseContents(){

        ArrayList<BaseContent> results =   getHomeHighlightList();


        for (BaseContent bc: results
             ) {
            // Start and end are both set to the current time in milliseconds, read from two
            // separate clock calls, so the end can be a millisecond or so later than the start.
            bc.setMyFvgStartDate(new Date().getTime());
            bc.setMyFvgEndDate(new Date().getTime());
        }

        return results;
    }
}
