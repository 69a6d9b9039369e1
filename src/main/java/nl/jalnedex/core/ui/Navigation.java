/*
 * Gives each menu entry a fixed integer code and lets callers turn a code back into its entry
 * through a table that is filled once, when the enum class loads.
 */
package nl.jalnedex.core.ui;

import java.util.HashMap;
import java.util.Map;

public class Navigation
{
    public enum MenuItems
    {
        /**
         * Codes are neither contiguous nor all positive: EventAbout uses -2 and Debug uses 101.
         */
        EventInformation(2), EventAbout(-2), EventCourseMap(3),
        EventLatestUpdates(4), EventResults(5), LiveTracking(6),
        TrainingPlans(10), Workout(11), Facebook(12), Twitter(13),
        EventPhotos(14), EventVideos(15), WebContent(16),
        RecordEventActivity(17), PersonalPhotosAndVideos(18),

        TakeSelfie(20), Leaderboards(21),

        Settings(22), ExploreMoreEvents(23), BibClaimWizard(24), EliteBios(25),

        Debug(101);


        private final int value;
        MenuItems(int value) {
            this.value = value;
        }

        private static Map<Integer, MenuItems> map = new HashMap<>();

        static
        {
            for (MenuItems legEnum : MenuItems.values())
            {
                map.put(legEnum.value, legEnum);
            }
        }

        /**
         * Overloads the built-in valueOf(String) and returns null for any code that no constant
         * carries, such as 1 or 7.
         */
        public static MenuItems valueOf(int pageType)
        {
            return map.get(pageType);
        }

        public int getValue() { return this.value; }
    }
}
