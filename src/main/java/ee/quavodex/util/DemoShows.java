/*
 * Builds one sample Show object by writing its data as JSON text and parsing that text with Gson
 * into the Show class. A static flag on LoggingConfig is checked first. When the flag is false,
 * nothing is built and the caller gets null. Everything in the JSON is a fixed literal (location,
 * presentation details, event, images and a single ticket) except the timestamps. Those are taken
 * from the current clock at each call, so the show always lies in the near future. The class keeps
 * no state, so calls do not depend on each other or on their order.
 */
package ee.quavodex.util;

import com.google.gson.Gson;

import ee.syrenor.network.api.markus.dto.Show;
import ee.quavodex.LoggingConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Only a static factory method lives here. Each call creates its own Calendar objects, date
 * formatter and Gson instance. Nothing is shared between calls, which is why the non-thread-safe
 * SimpleDateFormat can be used without locking.
 */
public class DemoShows {
    /**
     * Builds a sample show starting one day from now and lasting one hour.
     *
     * @return the sample show, or null when the flag is off
     */
    public static Show createDemoShow() {
        // The flag is read fresh at every call, so changing it at runtime changes what the next
        // call returns. The check comes before any Calendar or JSON work, so a disabled flag costs
        // nothing beyond this read.
        if (!LoggingConfig.loggingEnabled) {
            // Callers must be ready for null here. No empty or placeholder Show is produced in
            // this case.
            return null;
        }
        // Calendar.getInstance returns the current moment in the default time zone and locale. The
        // later date fields are therefore local wall-clock times of the device running the code.
        Calendar showStart = Calendar.getInstance();
        // The add call, unlike set, carries the change into larger fields when it overflows. On
        // the last day of a month the start moves to the first day of the next month, and on the
        // last day of the year into the next year. Adding to the day field keeps the local time of
        // day. Across a daylight-saving change the real gap from now can therefore be 23 or 25
        // hours rather than exactly 24.
        showStart.add(Calendar.DAY_OF_MONTH, +1);
        // A separate Calendar is created for the end time. The end time must be its own object
        // because adding the hour below to the same instance would also shift the start time.
        Calendar showEnd = Calendar.getInstance();
        // Copying the start's millisecond value makes the end begin at the same instant as the
        // start. This copy is taken after the one-day shift, so the end inherits that shift.
        // Reading the time from the start leaves the start Calendar unchanged.
        showEnd.setTimeInMillis(showStart.getTimeInMillis());
        // The hour is added to the end time only. An hour added past midnight rolls the date
        // forward. For example, a start at 23:30 gives an end at 00:30 on the following day, and
        // both values are formatted with their own dates.
        showEnd.add(Calendar.HOUR_OF_DAY, 1);
        // The quoted T and Z in the pattern are printed as literal letters. No zone offset is
        // computed. No time zone is set on the formatter, so the hour, minute and second are those
        // of the default zone. For example, a local start of 18:05:09 appears as the date, then
        // T18:05:09Z. The plain fields and the fields with a Utc suffix get the very same text.
        // The output holds only digits, hyphens, colons and the two letters, so it needs no JSON
        // escaping when placed between quotes.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // The start instant is inserted into the accounting date, both show-start fields and all
        // five date fields of the ticket's transaction. The end instant is used only for the two
        // show-end fields. Each insertion calls format again on the start time. The results are
        // identical because the start Calendar is not changed while the string is built. A few
        // values refer to each other and agree. The top-level ID equals the ticket's ShowID, the
        // top-level EventID equals the Event's ID, and TicketCount is 1 for the one element in
        // Tickets. In the Java source, the doubled backslashes in the ticket message become
        // backslash-r and backslash-n escapes in the JSON text, which Gson turns into real
        // carriage-return and line-feed characters. The keys follow the capitalised naming used by
        // the Show class and its nested types. A key that does not match a field is quietly
        // dropped.
        String json = "{\n" +
                "  \"ID\": 98027,\n" +
                "  \"EventID\": 2356,\n" +
                "  \"dtAccounting\": \"" + dateFormat.format(showStart.getTime()) + "\",\n" +
                "  \"dttmShowStart\": \"" + dateFormat.format(showStart.getTime()) + "\",\n" +
                "  \"dttmShowStartUtc\": \"" + dateFormat.format(showStart.getTime()) + "\",\n" +
                "  \"dttmShowEnd\": \"" + dateFormat.format(showEnd.getTime()) + "\",\n" +
                "  \"dttmShowEndUtc\": \"" + dateFormat.format(showEnd.getTime()) + "\",\n" +
                "  \"Location\": {\n" +
                "    \"Theatre\": {\n" +
                "      \"ID\": 1037,\n" +
                "      \"Name\": \"Demo Cinema\"\n" +
                "    },\n" +
                "    \"TheatreAuditorium\": {\n" +
                "      \"ID\": 1202,\n" +
                "      \"Name\": \"Saal 1\"\n" +
                "    },\n" +
                "    \"TheatreAndAuditoriumName\": \"Demo Cinema, Saal 1\"\n" +
                "  },\n" +
                "  \"Details\": {\n" +
                "    \"PresentationMethod\": {\n" +
                "      \"ID\": 2,\n" +
                "      \"Name\": \"3D\"\n" +
                "    },\n" +
                "    \"PresentationMethodAndSpokenLanguageName\": \"3D, Eesti keeles\",\n" +
                "    \"SpokenLanguage\": {\n" +
                "      \"ID\": 1001,\n" +
                "      \"Name\": \"Eesti keeles\"\n" +
                "    },\n" +
                "    \"SubtitleLanguage1\": {\n" +
                "      \"ID\": 1,\n" +
                "      \"Name\": \"(none)\"\n" +
                "    },\n" +
                "    \"SubtitleLanguage2\": {\n" +
                "      \"ID\": 1,\n" +
                "      \"Name\": \"(none)\"\n" +
                "    },\n" +
                "    \"EventSeriesNames\": \"\"\n" +
                "  },\n" +
                "  \"Event\": {\n" +
                "    \"EventType\": 1,\n" +
                "    \"LengthInMinutes\": 109,\n" +
                "    \"ProductionYear\": 2015,\n" +
                "    \"Rating\": {\n" +
                "      \"ID\": 1067,\n" +
                "      \"Name\": \"Perefilm\",\n" +
                "      \"Label\": \"PERE\",\n" +
                "      \"ImageUrl\": \"http://cdn.example/images/rating_large_PERE.png\"\n" +
                "    },\n" +
                "    \"ContentDescriptors\": [],\n" +
                "    \"ID\": 2356,\n" +
                "    \"Title\": \"Pahupidi \",\n" +
                "    \"OriginalTitle\": \"Inside Out\"\n" +
                "  },\n" +
                "  \"Images\": [\n" +
                "    {\n" +
                "      \"ImageType\": 3,\n" +
                "      \"Proportion\": 3,\n" +
                "      \"Resolution\": 3,\n" +
                "      \"Origin\": 1,\n" +
                "      \"ID\": 11213,\n" +
                "      \"Title\": \"Inside_Out_DemoCinema_MoviePageHeader\",\n" +
                "      \"Location\": \"http://cdn.example/1013/Event_5379/landscape_small/Inside_Out_DemoCinema_MoviePageHeader.jpg\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"ImageType\": 4,\n" +
                "      \"Proportion\": 2,\n" +
                "      \"Resolution\": 2,\n" +
                "      \"Origin\": 1,\n" +
                "      \"ID\": 11205,\n" +
                "      \"Title\": \"Inside_Out_1080x1920px\",\n" +
                "      \"Location\": \"http://cdn.example/1013/Event_5379/portrait_micro/Inside_Out_1080x1920px.jpg\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"ImageType\": 4,\n" +
                "      \"Proportion\": 2,\n" +
                "      \"Resolution\": 2,\n" +
                "      \"Origin\": 1,\n" +
                "      \"ID\": 9812,\n" +
                "      \"Title\": \"Pahupidi01\",\n" +
                "      \"Location\": \"http://cdn.example/1013/Event_5379/portrait_micro/Pahupidi01.jpg\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"ImageType\": 5,\n" +
                "      \"Proportion\": 3,\n" +
                "      \"Resolution\": 5,\n" +
                "      \"Origin\": 1,\n" +
                "      \"ID\": 11215,\n" +
                "      \"Title\": \"Inside_Out_DemoCinema_MoviePageHeader\",\n" +
                "      \"Location\": \"http://cdn.example/1013/Event_5379/landscape_large/Inside_Out_DemoCinema_MoviePageHeader.jpg\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"ImageType\": 6,\n" +
                "      \"Proportion\": 2,\n" +
                "      \"Resolution\": 3,\n" +
                "      \"Origin\": 1,\n" +
                "      \"ID\": 11206,\n" +
                "      \"Title\": \"Inside_Out_1080x1920px\",\n" +
                "      \"Location\": \"http://cdn.example/1013/Event_5379/portrait_small/Inside_Out_1080x1920px.jpg\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"ImageType\": 6,\n" +
                "      \"Proportion\": 2,\n" +
                "      \"Resolution\": 3,\n" +
                "      \"Origin\": 1,\n" +
                "      \"ID\": 9813,\n" +
                "      \"Title\": \"Pahupidi01\",\n" +
                "      \"Location\": \"http://cdn.example/1013/Event_5379/portrait_small/Pahupidi01.jpg\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"ImageType\": 10,\n" +
                "      \"Proportion\": 2,\n" +
                "      \"Resolution\": 1,\n" +
                "      \"Origin\": 1,\n" +
                "      \"ID\": 11204,\n" +
                "      \"Title\": \"Inside_Out_1080x1920px\",\n" +
                "      \"Location\": \"http://cdn.example/1013/Event_5379/poster/Inside_Out_1080x1920px.jpg\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"ImageType\": 10,\n" +
                "      \"Proportion\": 2,\n" +
                "      \"Resolution\": 1,\n" +
                "      \"Origin\": 1,\n" +
                "      \"ID\": 9811,\n" +
                "      \"Title\": \"Pahupidi01\",\n" +
                "      \"Location\": \"http://cdn.example/1013/Event_5379/poster/Pahupidi01.jpg\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"ImageType\": 12,\n" +
                "      \"Proportion\": 3,\n" +
                "      \"Resolution\": 2,\n" +
                "      \"Origin\": 1,\n" +
                "      \"ID\": 11212,\n" +
                "      \"Title\": \"Inside_Out_DemoCinema_MoviePageHeader\",\n" +
                "      \"Location\": \"http://cdn.example/1013/Event_5379/landscape_micro/Inside_Out_DemoCinema_MoviePageHeader.jpg\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"ImageType\": 16,\n" +
                "      \"Proportion\": 2,\n" +
                "      \"Resolution\": 4,\n" +
                "      \"Origin\": 1,\n" +
                "      \"ID\": 11207,\n" +
                "      \"Title\": \"Inside_Out_1080x1920px\",\n" +
                "      \"Location\": \"http://cdn.example/1013/Event_5379/portrait_medium/Inside_Out_1080x1920px.jpg\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"ImageType\": 16,\n" +
                "      \"Proportion\": 2,\n" +
                "      \"Resolution\": 4,\n" +
                "      \"Origin\": 1,\n" +
                "      \"ID\": 9814,\n" +
                "      \"Title\": \"Pahupidi01\",\n" +
                "      \"Location\": \"http://cdn.example/1013/Event_5379/portrait_medium/Pahupidi01.jpg\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"ImageType\": 17,\n" +
                "      \"Proportion\": 3,\n" +
                "      \"Resolution\": 4,\n" +
                "      \"Origin\": 1,\n" +
                "      \"ID\": 11214,\n" +
                "      \"Title\": \"Inside_Out_DemoCinema_MoviePageHeader\",\n" +
                "      \"Location\": \"http://cdn.example/1013/Event_5379/landscape_medium/Inside_Out_DemoCinema_MoviePageHeader.jpg\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"ImageType\": 19,\n" +
                "      \"Proportion\": 2,\n" +
                "      \"Resolution\": 5,\n" +
                "      \"Origin\": 1,\n" +
                "      \"ID\": 11208,\n" +
                "      \"Title\": \"Inside_Out_1080x1920px\",\n" +
                "      \"Location\": \"http://cdn.example/1013/Event_5379/portrait_large/Inside_Out_1080x1920px.jpg\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"ImageType\": 19,\n" +
                "      \"Proportion\": 2,\n" +
                "      \"Resolution\": 5,\n" +
                "      \"Origin\": 1,\n" +
                "      \"ID\": 9815,\n" +
                "      \"Title\": \"Pahupidi01\",\n" +
                "      \"Location\": \"http://cdn.example/1013/Event_5379/portrait_large/Pahupidi01.jpg\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"ImageType\": 21,\n" +
                "      \"Proportion\": 2,\n" +
                "      \"Resolution\": 6,\n" +
                "      \"Origin\": 1,\n" +
                "      \"ID\": 9816,\n" +
                "      \"Title\": \"Pahupidi01\",\n" +
                "      \"Location\": \"http://cdn.example/1013/Event_5379/portrait_xlarge/Pahupidi01.jpg\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"ImageType\": 21,\n" +
                "      \"Proportion\": 2,\n" +
                "      \"Resolution\": 6,\n" +
                "      \"Origin\": 1,\n" +
                "      \"ID\": 11209,\n" +
                "      \"Title\": \"Inside_Out_1080x1920px\",\n" +
                "      \"Location\": \"http://cdn.example/1013/Event_5379/portrait_xlarge/Inside_Out_1080x1920px.jpg\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"ImageType\": 22,\n" +
                "      \"Proportion\": 3,\n" +
                "      \"Resolution\": 6,\n" +
                "      \"Origin\": 1,\n" +
                "      \"ID\": 11216,\n" +
                "      \"Title\": \"Inside_Out_FB_Cover\",\n" +
                "      \"Location\": \"http://cdn.example/1013/Event_5379/landscape_xlarge/FB_851x315_Inside_Out.jpg\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"ImageType\": 24,\n" +
                "      \"Proportion\": 2,\n" +
                "      \"Resolution\": 7,\n" +
                "      \"Origin\": 1,\n" +
                "      \"ID\": 9817,\n" +
                "      \"Title\": \"Pahupidi01\",\n" +
                "      \"Location\": \"http://cdn.example/1013/Event_5379/portrait_hd/Pahupidi01.jpg\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"ImageType\": 24,\n" +
                "      \"Proportion\": 2,\n" +
                "      \"Resolution\": 7,\n" +
                "      \"Origin\": 1,\n" +
                "      \"ID\": 11210,\n" +
                "      \"Title\": \"Inside_Out_1080x1920px\",\n" +
                "      \"Location\": \"http://cdn.example/1013/Event_5379/portrait_hd/Inside_Out_1080x1920px.jpg\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"ImageType\": 25,\n" +
                "      \"Proportion\": 3,\n" +
                "      \"Resolution\": 7,\n" +
                "      \"Origin\": 1,\n" +
                "      \"ID\": 11217,\n" +
                "      \"Title\": \"Inside_Out_DemoCinema_MoviePageHeader\",\n" +
                "      \"Location\": \"http://cdn.example/1013/Event_5379/landscape_hd/Inside_Out_DemoCinema_MoviePageHeader.jpg\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"ImageType\": 27,\n" +
                "      \"Proportion\": 2,\n" +
                "      \"Resolution\": 8,\n" +
                "      \"Origin\": 1,\n" +
                "      \"ID\": 11739,\n" +
                "      \"Title\": \"Pahupidi_Disneylandi_1080x1920px_DemoCinema\",\n" +
                "      \"Location\": \"http://cdn.example/1013/Event_5379/portrait_fullhd/Pahupidi_Disneylandi_1080x1920px_DemoCinema.jpg\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"ImageType\": 27,\n" +
                "      \"Proportion\": 2,\n" +
                "      \"Resolution\": 8,\n" +
                "      \"Origin\": 1,\n" +
                "      \"ID\": 9818,\n" +
                "      \"Title\": \"Pahupidi01\",\n" +
                "      \"Location\": \"http://cdn.example/1013/Event_5379/portrait_fullhd/Pahupidi01.jpg\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"ImageType\": 27,\n" +
                "      \"Proportion\": 2,\n" +
                "      \"Resolution\": 8,\n" +
                "      \"Origin\": 1,\n" +
                "      \"ID\": 11211,\n" +
                "      \"Title\": \"Inside_Out_1080x1920px\",\n" +
                "      \"Location\": \"http://cdn.example/1013/Event_5379/portrait_fullhd/Inside_Out_1080x1920px.jpg\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"ImageType\": 28,\n" +
                "      \"Proportion\": 3,\n" +
                "      \"Resolution\": 8,\n" +
                "      \"Origin\": 1,\n" +
                "      \"ID\": 11895,\n" +
                "      \"Title\": \"Inside_Out_1920x1080px\",\n" +
                "      \"Location\": \"http://cdn.example/1013/Event_5379/landscape_fullhd/Inside_Out_1920x1080px.jpg\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"ImageType\": 43,\n" +
                "      \"Proportion\": 3,\n" +
                "      \"Resolution\": 11,\n" +
                "      \"Origin\": 1,\n" +
                "      \"ID\": 11919,\n" +
                "      \"Title\": \"InsideOut_IMG\",\n" +
                "      \"Location\": \"http://cdn.example/1013/Event_5379/landscape_qhd/InsideOut_IMG.jpg\"\n" +
                "    }\n" +
                "  ],\n" +
                "  \"TicketCount\": 1,\n" +
                "  \"Tickets\": [\n" +
                "    {\n" +
                "      \"ID\": 14644961,\n" +
                "      \"Barcode\": \"1302425807W\",\n" +
                "      \"Transaction\": {\n" +
                "        \"dtAccounting\": \"" + dateFormat.format(showStart.getTime()) + "\",\n" +
                "        \"dttmCreated\": \"" + dateFormat.format(showStart.getTime()) + "\",\n" +
                "        \"dttmCreatedUtc\": \"" + dateFormat.format(showStart.getTime()) + "\",\n" +
                "        \"dttmClosed\": \"" + dateFormat.format(showStart.getTime()) + "\",\n" +
                "        \"dttmClosedUtc\": \"" + dateFormat.format(showStart.getTime()) + "\",\n" +
                "        \"ID\": 1662603,\n" +
                "        \"Barcode\": \"42456882343\",\n" +
                "        \"InvoiceNumber\": 2015323750,\n" +
                "        \"ConfirmationNumber\": \"4245688234\",\n" +
                "        \"Computer\": {\n" +
                "          \"ID\": 1108,\n" +
                "          \"Name\": \"MOBILE-TEST\"\n" +
                "        },\n" +
                "        \"SalesPerson\": {\n" +
                "          \"ID\": 10,\n" +
                "          \"FullName\": \"Self Service\",\n" +
                "          \"FirstName\": \"Self\",\n" +
                "          \"LastName\": \"Service\"\n" +
                "        },\n" +
                "        \"CustomerPerson\": {\n" +
                "          \"ID\": 237047,\n" +
                "          \"FullName\": \"Jane Doe\"\n" +
                "        },\n" +
                "        \"SalesPoint\": {\n" +
                "          \"ID\": 1052,\n" +
                "          \"Name\": \"Mobile Apps\"\n" +
                "        }\n" +
                "      },\n" +
                "      \"Status\": 1,\n" +
                "      \"ValidationStatus\": 1,\n" +
                "      \"TicketCategory\": {\n" +
                "        \"ID\": 1073,\n" +
                "        \"Name\": \"Lapsepilet\"\n" +
                "      },\n" +
                "      \"GrossPrice\": 3.7,\n" +
                "      \"NetPrice\": 3.0833,\n" +
                "      \"Tax\": {\n" +
                "        \"Sum\": 0.6167,\n" +
                "        \"ID\": 1007,\n" +
                "        \"Name\": \"Tickets 20%\",\n" +
                "        \"Rate\": 20\n" +
                "      },\n" +
                "      \"Seat\": {\n" +
                "        \"ID\": 1855,\n" +
                "        \"SeatLabel\": \"19\",\n" +
                "        \"RowLabel\": \"1\",\n" +
                "        \"Category\": {\n" +
                "          \"ID\": 1,\n" +
                "          \"Name\": \"Default\"\n" +
                "        },\n" +
                "        \"PriceLevel\": {\n" +
                "          \"ID\": 2080,\n" +
                "          \"Name\": \"Regular\"\n" +
                "        },\n" +
                "        \"LayoutSection\": {\n" +
                "          \"ID\": 1888,\n" +
                "          \"Name\": \"Saal 1\",\n" +
                "          \"SeatingMode\": 1\n" +
                "        }\n" +
                "      },\n" +
                "      \"TicketMessage\": \"Hoia pilet alles seansi lõpuni!\\r\\n\\r\\nSoovime sulle rõõmsaid filmielamusi!\",\n" +
                "      \"ShowID\": 98027\n" +
                "    }\n" +
                "  ]\n" +
                "}";
        // A Gson built with the default constructor maps each JSON key to a field of the same
        // name, or to the name given in a SerializedName annotation if there is one. Keys with no
        // matching field are ignored. Fields with no key keep their Java default values. Malformed
        // text would throw JsonSyntaxException. Here only the date strings vary, and they never
        // add characters that break the syntax, so a parse failure can only come from editing the
        // literal. Each call returns a new Show object built fresh from the JSON.
        return new Gson().fromJson(json, Show.class);
    }
}
