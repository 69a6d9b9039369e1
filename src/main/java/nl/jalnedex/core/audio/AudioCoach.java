/*
 * Builds spoken coaching messages during a workout as ordered lists of audio clip names and hands
 * each list to a background media player with a priority. Each public event method starts a list
 * with createPlayList and fills it through the locale formatter and the private append helpers.
 * Those events are kilometre and minute passes, interval starts, pause and resume, goal reached,
 * live encouragement, waypoints and the end of a run. The helpers read settings, run data, the
 * enrollment goal and the running-game tile state, and some of them write back into run data or
 * hexagon state so a milestone is not announced twice. Every playlist goes out through play, which
 * drops it when the audio coach setting is off; introductie is the exception and plays directly.
 */
package nl.jalnedex.core.audio;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.activity.HardloopspelManager;
import nl.jalnedex.core.activity.HexagonState;
import nl.jalnedex.core.activity.Inschrijving;
import nl.jalnedex.core.activity.IntervalBucket;
import nl.jalnedex.core.activity.RunDataFormatter;
import nl.sybelix.common.util.MathUtils;

public class AudioCoach {

	/**
	 * Gives access to settings, run data, the running-game manager and the application context.
	 * Values are read at the moment a message is built, so a changed setting takes effect on the
	 * next message.
	 */
	private BaseApplication _app;

	/**
	 * Random generator. Used to randomly select of the different audio files that are available (this is done in order to have different 'style' in messages).
	 */
	private Random _random = new Random();

	/**
	 * Make sure that the sequence of 'random' values is always differently by supplying a random seed value.
	 */
	public AudioCoach(BaseApplication application)
	{
		_app = application;
		_random.setSeed(new Date().getTime());
		// The formatter is created after _app is assigned because it is built from the
		// application; the final field declared below is assigned here.
		mAudiocoachFormatter = new AudioCoachLocaleFormatter(_app);
	}


	/**
	 * Turns numbers, durations, speeds and units into clip names and appends them to a list. Every
	 * message in this class is assembled through it.
	 */
	private final AudioCoachLocaleFormatter mAudiocoachFormatter;
		
	/**
	 * Adds running-game tile remarks to an interval message. The list is left unchanged when the
	 * game manager is disabled or has no current hexagon state.
	 */
	private void appendDoorkomstTegelcoaching(List<String> x)
	{
		HardloopspelManager manager = _app.getHardloopspelManager();

		HexagonState state = manager.getCurrentHexagonState();			
		if (!manager.isEnabled() || state == null) {
			return;
		}

		Log.i("Audiocoach", "Tegelcoaching");

		appendHardloopspelTegelcoaching(x, state);
	}

	/**
	 * A lower position number is better here: an improvement shows as positieEind < positieBegin,
	 * and positieEind-1 is the next place to chase.
	 */
	private void appendHardloopspelTegelcoaching(List<String> x, HexagonState state) {
		// Example: with a start position of 5 and a current position of 3, the first branch says
		// the runner gained 2 places and is now third, then stores 3. On the next pass at position
		// 3 the second branch runs instead.
		int positieBegin = state.getPositie(state.getMijnKmBeginstand());
		int positieEind = state.getPositie(state.getMijnKm());

		// positie verbeterd sinds de start?
		if (positieEind < positieBegin && positieEind != state.laatstePositieAudiocoaching) {
			Log.i("Audiocoach", "hardloopspel " + positieBegin + " -> " + positieEind);

			// ik ben nu op positie positieEind
			mAudiocoachFormatter.appendSingle(x, "hardloopspel_tegel_positie-1");
			mAudiocoachFormatter.appendNumber(x, positieBegin - positieEind);
			mAudiocoachFormatter.appendSingle(x, "hardloopspel_tegel_positie-2");
			mAudiocoachFormatter.appendNumber(x, positieEind);

			// onthoud dat we deze positie reeds verteld hebben
			state.laatstePositieAudiocoaching = positieEind;
		}
		else if (positieEind > 1) {				
			Log.i("Audiocoach", "hardloopspel " + positieBegin + " -> " + positieEind);
			Log.i("Audiocoach", "hardloopspel afstand " + (state.getAfstandVoorPositie(positieEind-1) - state.getMijnKm()));

			// tussenstand: afstand tot de eerstvolgende betere positie
			mAudiocoachFormatter.appendSingle(x, "hardloopspel_tegel_tussenstand-1");
			// The gap is the distance needed for the next better position minus the runner's own
			// distance. Example: 12.4 needed and 11.9 run gives 0.5, which is spoken with its
			// unit, followed by the target position.
			mAudiocoachFormatter.appendNumberMetKomma(x, (float)(state.getAfstandVoorPositie(positieEind-1) - state.getMijnKm()));
			mAudiocoachFormatter.appendDistanceUnit(x, (float)(state.getAfstandVoorPositie(positieEind-1) - state.getMijnKm()));

			mAudiocoachFormatter.appendSingle(x, "hardloopspel_tegel_tussenstand-2");
			mAudiocoachFormatter.appendNumber(x, positieEind-1);
		}


		// virtueel koningschap?
		if (positieEind < positieBegin && state.isTegelkoning(positieEind) && (_app.getSettings().getIsMan() != null) && (_app.getSettings().getIsMan() == true) && !state.audiocoachingTegelkoning) {
			state.audiocoachingTegelkoning = true;
			mAudiocoachFormatter.appendSingle(x, "hardloopspel_virtueel_tegelkoning");
		}

		if (positieEind < positieBegin && state.isTegelkoningin(positieEind) && (_app.getSettings().getIsMan() != null) && (_app.getSettings().getIsMan() == false) && !state.audiocoachingTegelkoningin) {
			state.audiocoachingTegelkoningin = true;
			mAudiocoachFormatter.appendSingle(x, "hardloopspel_virtueel_tegelkoningin");
		}

		// The plus king clip does not depend on the gender setting but does require the plus
		// account setting; like the others it is said once per state.
		if (positieEind < positieBegin && state.isPluskoning(positieEind) && _app.getSettings().getHasPlusAccountSetting() && !state.audiocoachingPluskoning) {
			state.audiocoachingPluskoning = true;
			mAudiocoachFormatter.appendSingle(x, "hardloopspel_virtueel_pluskoning");
		}
	}

	/**
	 * Says nothing when the interval's average heart rate is zero or less. The zone clip is added
	 * only when settings map the rate to a positive zone. Example: 152 bpm in zone 3 gives the
	 * heart-rate intro, the number 152, the zone intro and "doorkomst_hartslagzone_3".
	 */
	private void appendHartslag(List<String> x, IntervalBucket interval)
	{
		int hartslag = interval.getGemiddeldeHartslag();

		if (hartslag > 0) {
			mAudiocoachFormatter.appendSingle(x, "doorkomst_hartslag");
			mAudiocoachFormatter.appendNumber(x, hartslag);

			Integer zone = _app.getSettings().getHartslagzone(hartslag);
			if (zone != null && zone > 0) {
				mAudiocoachFormatter.appendSingle(x, "doorkomst_hartslagzone_intro");
				mAudiocoachFormatter.appendSingle(x, "doorkomst_hartslagzone_" + zone);
			}
		}
	}


	/**
	 * Meldt de hoogste bereikte kcal-mijlpaal; bij een samenvatting ook als die al eerder gemeld is.
	 */
	private void appendKcal(List<String> x, boolean samenvatting)
	{
		// The table must stay ascending, because the loop stops at the first value not below the
		// current kcal and keeps the one before it. Examples: 98 kcal gives 95, 35 kcal gives 0
		// (nothing spoken), and anything above 900 gives 900. Each value needs a matching
		// "calorieen_<value>" clip.
		int[] kcalValues = {35,39,40,50,60,75,85,95,105,115,120,125,130,135,140,160,175,195,200,204,220,230,260,265,330,350,360,450,550,630,900};

		int kcalMilestone = 0;
		for (int value : kcalValues) {
			if (value >= _app.getRunData().getKcal()) {
				break;
			}

			kcalMilestone = value;
		}

		// Outside a summary, only a milestone higher than the last one announced plays; a summary
		// repeats it. The stored value is updated before play, so it changes even when the audio
		// coach is switched off.
		if (kcalMilestone > 0 && (kcalMilestone > _app.getRunData().previousKcalAudioCoach || samenvatting)) {
			mAudiocoachFormatter.appendSingle(x, "calorieen_intro");
			mAudiocoachFormatter.appendSingle(x, "calorieen_" + kcalMilestone);
			mAudiocoachFormatter.appendSingle(x, "calorieen_outro");
			_app.getRunData().previousKcalAudioCoach = kcalMilestone;
		}
	}


	/**
	 * Speaks progress toward the enrollment goal. Nothing is added when there is no enrollment or
	 * no goal, and an unknown goal type falls through to default silently.
	 */
	private void appendVoortgang(List<String> x, IntervalBucket interval)
	{
		Inschrijving inschrijving = _app.getRunData().getInschrijving();

		if (inschrijving == null || !inschrijving.hasDoel()) {
			return;
		}

		switch (inschrijving.getDoel())
		{
		case Inschrijving.DOEL_AFSTAND:
			mAudiocoachFormatter.appendSingle(x, "doorkomst_doel_afstand-1");
			// Remaining distance is the goal in metres minus the distance covered, converted for
			// the spoken number. The unit clip is chosen from the same remainder in km.
			mAudiocoachFormatter.appendNumberMetKomma(x, RunDataFormatter.getDistanceInKmOrMile(inschrijving.AfstandInMeters - _app.getRunData().getDistance()));
			mAudiocoachFormatter.appendDistanceUnit(x, (inschrijving.AfstandInMeters - _app.getRunData().getDistance()) / 1000f);
			mAudiocoachFormatter.appendSingle(x, "doorkomst_doel_afstand-2");
			break;

		case Inschrijving.DOEL_TIJD:
			mAudiocoachFormatter.appendSingle(x, "doorkomst_doel_tijd-1");
			// Remaining minutes are the target seconds minus the running time, divided by 60 and
			// rounded. Example: 1800 s target and 1260 s run gives 540 / 60 = 9.
			mAudiocoachFormatter.appendNumber(x, MathUtils.round((inschrijving.StreeftijdInSecondes - _app.getRunData().getRunningTime()) / (float)60));
			mAudiocoachFormatter.appendSingle(x, "doorkomst_doel_tijd-2");
			break;

		case Inschrijving.DOEL_CALORIEEN:
			mAudiocoachFormatter.appendSingle(x, "doorkomst_doel_kcal-1");
			mAudiocoachFormatter.appendNumber(x, inschrijving.DoelKcal - _app.getRunData().getKcal());
			mAudiocoachFormatter.appendSingle(x, "doorkomst_doel_kcal-2");
			break;

		case Inschrijving.DOEL_SNELHEID:
			// tempo is the target speed minus the average speed, so a positive value means slower
			// than the target. Anything within 0.1 counts as on target. Example: target 10.0 and
			// average 9.7 gives 0.3, which takes the slower branch and is spoken as 0.3, converted
			// when imperial units are set.
			float tempo = inschrijving.DoelSnelheid - _app.getRunData().getAverageSpeed();

			if (Math.abs(tempo) < 0.1) {
				if (includeAanmoedigingen()) {
					mAudiocoachFormatter.appendSingle(x, getName("motivatie_doel_beter", 3));
				}
				mAudiocoachFormatter.appendSingle(x, "doorkomst_doel_gelijk");
			}
			else if (tempo > 0) {
				if (includeAanmoedigingen()) {
					mAudiocoachFormatter.appendSingle(x, getName("motivatie_doel_slechter", 3));
				}
				mAudiocoachFormatter.appendSingle(x, "doorkomst_doel_langzamer-1");
				mAudiocoachFormatter.appendNumberMetKomma(x, Math.abs(_app.getSettings().speedUnitIsMetric() ? tempo : RunDataFormatter.convertSpeedToImperial(tempo)));
				mAudiocoachFormatter.appendSingle(x, _app.getSettings().speedUnitIsMetric() ? "snelheid_uitroep" : "snelheid_uitroep_miles");
				mAudiocoachFormatter.appendSingle(x, "doorkomst_doel_langzamer-2");
			}
			else if (tempo < 0) {
				if (includeAanmoedigingen()) {
					mAudiocoachFormatter.appendSingle(x, getName("motivatie_doel_beter", 3));
				}
				mAudiocoachFormatter.appendSingle(x, "doorkomst_doel_sneller-1");
				mAudiocoachFormatter.appendNumberMetKomma(x, Math.abs(_app.getSettings().speedUnitIsMetric() ? tempo : RunDataFormatter.convertSpeedToImperial(tempo)));
				mAudiocoachFormatter.appendSingle(x, _app.getSettings().speedUnitIsMetric() ? "snelheid_uitroep" : "snelheid_uitroep_miles");
				mAudiocoachFormatter.appendSingle(x, "doorkomst_doel_sneller-2");
			}
			break;

		case Inschrijving.DOEL_AFSTAND_TIJD:
		case Inschrijving.DOEL_GHOST_RUNNING:
			// A lead of zero or more takes the lead phrasing; a negative value takes the behind
			// phrasing. Both speak the absolute number of seconds and then the projected finish
			// time.
			int voorsprong = inschrijving.getStreefVerschil(_app.getRunData());
			int streeftijd = inschrijving.getStreefEindTijd(_app.getRunData());
			if (voorsprong >= 0) {
				if (includeAanmoedigingen()) {
					mAudiocoachFormatter.appendSingle(x, getName("motivatie_doel_beter", 3));
				}
				mAudiocoachFormatter.appendSingle(x, "doorkomst_doel_voorsprong-1");
				mAudiocoachFormatter.appendDuur(x, Math.abs(voorsprong), true);
				mAudiocoachFormatter.appendSingle(x, "doorkomst_doel_voorsprong-2");
			}
			else {
				if (includeAanmoedigingen()) {
					mAudiocoachFormatter.appendSingle(x, getName("motivatie_doel_slechter", 3));
				}
				mAudiocoachFormatter.appendSingle(x, "doorkomst_doel_achterstand-1");
				mAudiocoachFormatter.appendDuur(x, Math.abs(voorsprong), true);
				mAudiocoachFormatter.appendSingle(x, "doorkomst_doel_achterstand-2");
			}
			mAudiocoachFormatter.appendSingle(x, "doorkomst_doel_eindtijd");
			mAudiocoachFormatter.appendDuur(x, streeftijd, true);
			break;

		case Inschrijving.DOEL_HARTSLAG:
			// Heart-rate goals need an interval. When it is null, or settings give no zone, no
			// clip is added.
			if (interval != null) {
				Integer currentZone = _app.getSettings().getHartslagzone(interval.getGemiddeldeHartslag());
				if (currentZone != null && currentZone > inschrijving.DoelHartslagZone) {
					mAudiocoachFormatter.appendSingle(x, "doorkomst_hartslag_tehoog");
				}
				else if (currentZone != null && currentZone == inschrijving.DoelHartslagZone) {
					mAudiocoachFormatter.appendSingle(x, "doorkomst_hartslag_gelijk");
				}
				else if (currentZone != null && currentZone < inschrijving.DoelHartslagZone) {
					mAudiocoachFormatter.appendSingle(x, "doorkomst_hartslag_telaag");
				}
			}
			break;

		default:
			break;
		}
	}


	private void appendWaypoint(List<String> x, String fileName)
	{
		// Waypoint clips bypass the formatter, so the list entry is a full asset path built from
		// the given name.
		x.add("audiocoaching/waypoints/" + fileName + ".mp3");
	}


	/**
	 * With no arguments this returns an empty list that a message then fills step by step.
	 */
	private List<String> createPlayList(String... fileNames)
	{
		List<String> playlist = new ArrayList<String>();
		mAudiocoachFormatter.appendMultiple(playlist, fileNames);
		return playlist;
	}

	/**
	 * Bepaal een van de beschikbare bestandsnamen a.d.h.v. een 'random' getal. Het getal wordt met een underscore
	 * achter de prefix geplakt. Dus "aanmoediging" wordt b.v. "aanmoediging_1".
	 * @param filePrefix
	 * @param maxRandomInteger
	 * @return
	 */
	private String getName(String filePrefix, int maxRandomInteger)
	{
		// nextInt(n) retourneert getallen in [0..n-1]
		// wij willen graag een range [1..maxRandom], dus hebben we een extra +1 nodig
		int rand = _random.nextInt(maxRandomInteger) + 1;

		// Example: ("motivatie_neutraal", 6) yields one of "motivatie_neutraal_1" to
		// "motivatie_neutraal_6". maxRandomInteger must be positive, because nextInt rejects zero
		// or less.
		String filename = filePrefix + "_" + rand;

		return filename;
	}

	/**
	 * Minimal coaching removes the motivational clips but keeps the factual ones such as speed and
	 * distance.
	 */
	private boolean includeAanmoedigingen()
	{
		return !_app.getSettings().getIsMinimaleAudioCoaching();
	}

	
	/**
	 * Plays with the default priority 1.
	 */
	private void play(List<String> x)
	{
		play(x, 1);
	}

	
	/**
	 * Priorities used in this class: 0 for pause and resume, 1 by default, 2 for interval starts,
	 * stop and waypoints, and 3 for goal reached and a new tile. When the coach is disabled the
	 * list is dropped, but changes the helpers already made to run data or game state remain.
	 */
	private void play(List<String> x, int priority)
	{
		if (_app.getSettings().enableAudioCoach()) {
			// The player takes an array, so the list is copied into one of exactly its size.
			String[] playlist = new String[x.size()];
			x.toArray(playlist);
			BackgroundMediaPlayer.playInBackground(_app, _app.getApplicationContext(), playlist, priority);
		}
	}


	public void autopauzeTraining()
	{
		play(createPlayList("pauze_autopauze"), 0);
	}
	

	public void doelGehaald()
	{
		play(createPlayList("doorkomst_doel_gehaald"), 3);
	}
	
	
	public void hardloopspelNieuweTegel()
	{
		play(createPlayList("hardloopspel_nieuwe_tegel"), 3);	
	}
	
	
	public void hervatTraining()
	{
		play(createPlayList("pauze_hervat"), 0);
	}


	public void introductie(String audiocoachBestelling)
	{
		// Goes to the player directly instead of through play, so the welcome clip sounds even
		// with the audio coach disabled. The path uses the given order folder name.
		String[] playlist = { "audiocoaching/" + audiocoachBestelling + "/welkom.mp3" };
		BackgroundMediaPlayer.playInBackground(_app, _app.getApplicationContext(), playlist, 1);
	}
	
	
	public void kilometerDoorkomst(float kilometers, float tussenliggendeSnelheid, IntervalBucket interval)
	{
		List<String> x = createPlayList();

		// The special first-kilometre clip needs kilometers to equal exactly 1 and the interval
		// setting to be "1km" or "1mi". Any other pass gives an optional motivation clip followed
		// by the distance.
		if (kilometers == 1f && ("1km".equals(_app.getSettings().getAudioCoachInterval()) || "1mi".equals(_app.getSettings().getAudioCoachInterval()))) {
			mAudiocoachFormatter.appendSingle(x, "doorkomst_eerstekilometer");
		}
		else {
			if (includeAanmoedigingen()) {
				mAudiocoachFormatter.appendSingle(x, getName("motivatie_neutraal", 6));
			}
			mAudiocoachFormatter.appendSingle(x, "doorkomst_kilometer-1");
			// The spoken distance is converted to miles when speed units are not metric, and the
			// closing clip is chosen to match.
			mAudiocoachFormatter.appendNumberMetKomma(x, _app.getSettings().speedUnitIsMetric() ? kilometers : RunDataFormatter.convertDistanceToImperial(kilometers));
			mAudiocoachFormatter.appendSingle(x, _app.getSettings().speedUnitIsMetric() ? "doorkomst_kilometer-2" : "doorkomst_mile-2");
		}

		// Only "1km" gets the per-kilometre speed phrasing; every other interval, "1mi" included,
		// uses the interval speed phrasing.
		if (_app.getSettings().getAudioCoachInterval().equals("1km")) {
			mAudiocoachFormatter.appendSingle(x, _app.getSettings().speedUnitIsMetric() ? "doorkomst_snelheid" : "doorkomst_snelheid_mile");
		}
		else {
			mAudiocoachFormatter.appendSingle(x, "doorkomst_interval_snelheid");
		}

		mAudiocoachFormatter.appendSnelheidInJuisteEenheid(x, tussenliggendeSnelheid);

		appendHartslag(x, interval);

		// The message is built in a fixed order: milestone, interval speed, heart rate, optional
		// totals, goal progress, optional calories, then tile coaching.
		if (_app.getSettings().getIsEnabledAudioCoachTotalen()) {
			mAudiocoachFormatter.appendSingle(x, "doorkomst_totaal_tijd-1");
			mAudiocoachFormatter.appendNumber(x, MathUtils.round(_app.getRunData().getRunningTime() / (float)60));
			mAudiocoachFormatter.appendSingle(x, "doorkomst_totaal_tijd-2");
			mAudiocoachFormatter.appendSingle(x, "doorkomst_totaal_snelheid");
			mAudiocoachFormatter.appendSnelheidInJuisteEenheid(x, _app.getRunData().getAverageSpeed());
		}

		appendVoortgang(x, interval);

		if (_app.getSettings().getIsEnabledAudioCoachCalorieen()) {			
			appendKcal(x, false);
		}

		appendDoorkomstTegelcoaching(x);

		play(x);
	}
	
	
	public void liveAanmoedigingBerichtOntvangen()
	{
		play(createPlayList("live_aanmoediging_bericht"));
	}

	public void liveAanmoedigingLikeOntvangen()
	{
		play(createPlayList("live_aanmoediging_like"));
	}
	
	public void liveAanmoedigingOntvangen()
	{
		play(createPlayList("live_aanmoediging_ontvangen"));
	}

	/**
	 * The code is appended to the clip name, so each code that can arrive needs a
	 * "live_aanmoediging_<code>" clip.
	 */
	public void liveAanmoedigingOntvangen(int liveAanmoedigingCode)
	{
		List<String> x = createPlayList("live_aanmoediging_ontvangen");
		mAudiocoachFormatter.appendSingle(x, "live_aanmoediging_" + liveAanmoedigingCode);
		play(x);
	}


	/**
	 * Follows the same layout as the kilometre pass, except that the totals report distance
	 * covered instead of elapsed time.
	 */
	public void minuutDoorkomst(int minuut, float tussenliggendeSnelheid, IntervalBucket interval)
	{
		List<String> x = createPlayList();

		if (minuut == 1) {
			mAudiocoachFormatter.appendSingle(x, "doorkomst_eersteminuut");
		}
		else {
			if (includeAanmoedigingen()) {
				mAudiocoachFormatter.appendSingle(x, getName("motivatie_neutraal", 6));
			}
			mAudiocoachFormatter.appendSingle(x, "doorkomst_minuut-1");
			mAudiocoachFormatter.appendNumber(x, minuut);
			mAudiocoachFormatter.appendSingle(x, "doorkomst_minuut-2");
		}

		if (_app.getSettings().getAudioCoachInterval().equals("1min")) {
			mAudiocoachFormatter.appendSingle(x, "doorkomst_minuut_snelheid-1");
		}
		else {
			mAudiocoachFormatter.appendSingle(x, "doorkomst_interval_snelheid");
		}

		mAudiocoachFormatter.appendSnelheidInJuisteEenheid(x, tussenliggendeSnelheid);

		appendHartslag(x, interval);

		if (_app.getSettings().getIsEnabledAudioCoachTotalen()) {
			mAudiocoachFormatter.appendSingle(x, "doorkomst_totaal_afstand-1");
			// Distance is divided by 1000 before it is spoken. Example: 5230 gives 5.23.
			mAudiocoachFormatter.appendNumberMetKomma(x, _app.getRunData().getDistance() / 1000.0F);
			mAudiocoachFormatter.appendDistanceUnit(x, _app.getRunData().getDistance() / 1000.0F);
			mAudiocoachFormatter.appendSingle(x, "doorkomst_totaal_afstand-2");
			mAudiocoachFormatter.appendSingle(x, "doorkomst_totaal_snelheid");
			mAudiocoachFormatter.appendSnelheidInJuisteEenheid(x, _app.getRunData().getAverageSpeed());
		}

		appendVoortgang(x, interval);

		if (_app.getSettings().getIsEnabledAudioCoachCalorieen()) {			
			appendKcal(x, false);
		}

		appendDoorkomstTegelcoaching(x);

		play(x);
	}


	public void pauzeTraining()
	{
		play(createPlayList("pauze"));
	}


	/**
	 * Zet de afspeelstatus van de achtergrondspeler terug.
	 */
	public void resetState()
	{
		BackgroundMediaPlayer.resetState();
	}
	

	/**
	 * bezigheidId 1 means a pause. Ids 99 and 50 use the generic moving clip. Activity settings 2
	 * and 8 pick the cycling and skating variants. overTijd selects both the intensity clip and
	 * the heart-rate zone clip.
	 */
	public void startBezigheid(
			int duur,
			int overTijd,
			int bezigheidId,
			int index,
			int totaal,
			IntervalBucket intervalBucket)
	{
		boolean pauze = bezigheidId == 1;

		List<String> x = createPlayList();

		// Extra encouragement needs a training of at least 10 steps, at most 3 steps left and an
		// id of 3 or more. Example: with totaal 12, this applies to index 9 through 12.
		if (includeAanmoedigingen() && totaal >= 10 && (totaal - index <= 3) && bezigheidId >= 3) {
			mAudiocoachFormatter.appendSingle(x, getName("motivatie_aanmoediging", 3));
		}

		// The halfway clip plays when index equals half the total, rounded. Example: totaal 12
		// gives round(6.0) = 6, so it plays at index 6.
		if (includeAanmoedigingen() && totaal >= 10 && MathUtils.round(totaal/2f) == index) {
			mAudiocoachFormatter.appendSingle(x, "training_halverwege");
		}

		if (pauze) {
			mAudiocoachFormatter.appendSingle(x, "bezigheid_aanhef_pauze");
		}
		else {
			mAudiocoachFormatter.appendSingle(x, "bezigheid_aanhef");
		}
		mAudiocoachFormatter.appendDuur(x, duur, false);
		mAudiocoachFormatter.appendSingle(x, "intensiteit_" + overTijd);

		if (bezigheidId != 99 && bezigheidId != 50) {

			// activiteit 2 = fietsen, 8 = schaatsen
			if (_app.getSettings().getActiviteit() == 2) {
				mAudiocoachFormatter.appendSingle(x, "bezigheid_fietsen_" + bezigheidId);
			}
			else if (_app.getSettings().getActiviteit() == 8) {
				mAudiocoachFormatter.appendSingle(x, "bezigheid_schaatsen_" + bezigheidId);
			}
			else {
				mAudiocoachFormatter.appendSingle(x, "bezigheid_" + bezigheidId);
			}
		}
		else {
			mAudiocoachFormatter.appendSingle(x, "bezigheid_bewegen");
		}

		// hartslagzone
		if (_app.getRunData().getHeartBpm() > 0) {
			mAudiocoachFormatter.appendSingle(x, "doorkomst_hartslagzone_intro");
			mAudiocoachFormatter.appendSingle(x, "doorkomst_hartslagzone_" + overTijd);
		}

		// samenvatting van het vorige interval; intervalBucket kan null zijn
		if ((intervalBucket != null) && _app.getSettings().getIsEnabledAudioCoachOefeningSamenvatting()) {

			mAudiocoachFormatter.appendSingle(x, "doorkomst_interval_snelheid");
			// The summary uses the bucket's stored speed field rather than a speed passed in by
			// the caller.
			mAudiocoachFormatter.appendSnelheidInJuisteEenheid(x, (float) intervalBucket.speed);

			appendHartslag(x, intervalBucket);

			if (_app.getSettings().getIsEnabledAudioCoachTotalen()) {
				mAudiocoachFormatter.appendSingle(x, "doorkomst_totaal_tijd-1");
				mAudiocoachFormatter.appendNumber(x, MathUtils.round(_app.getRunData().getRunningTime() / (float)60));
				mAudiocoachFormatter.appendSingle(x, "doorkomst_totaal_tijd-2");
				mAudiocoachFormatter.appendSingle(x, "doorkomst_totaal_snelheid");
				mAudiocoachFormatter.appendSnelheidInJuisteEenheid(x, _app.getRunData().getAverageSpeed());
			}

			appendVoortgang(x, intervalBucket);

			if (_app.getSettings().getIsEnabledAudioCoachCalorieen()) {			
				appendKcal(x, false);
			}

			appendDoorkomstTegelcoaching(x);
		}

		// Interval starts use priority 2.
		play(x, 2);
	}


	public void startTraining()
	{
		// Picks "start_1" or "start_2" at random.
		play(createPlayList(getName("start", 2)));
	}
	
	public void stopTijd(float afstand, float snelheid)
	{				
		// The closing motivation clip is optional; an empty array gives an empty list that the
		// summary then fills. appendKcal is called with true, so the last calorie milestone is
		// repeated.
		List<String> x = createPlayList(includeAanmoedigingen() ? new String[] { getName("afsluiting", 3) } : new String[] {});
		mAudiocoachFormatter.appendSingle(x, "samenvatting-1");
		mAudiocoachFormatter.appendNumberMetKomma(x, _app.getSettings().speedUnitIsMetric() ? afstand : RunDataFormatter.convertDistanceToImperial(afstand));
		mAudiocoachFormatter.appendDistanceUnit(x, _app.getSettings().speedUnitIsMetric() ? afstand : RunDataFormatter.convertDistanceToImperial(afstand));
		mAudiocoachFormatter.appendSingle(x, "samenvatting-2");
		mAudiocoachFormatter.appendSnelheidInJuisteEenheid(x, snelheid);
		
		if (_app.getSettings().getIsEnabledAudioCoachCalorieen()) {			
			appendKcal(x, true);
		}

		play(x);
		
	}

	
	public void stopTraining()
	{
		// Plays only a random closing clip, at priority 2.
		play(createPlayList(getName("afsluiting", 3)), 2);
	}


	public void tussentijdDoorkomst(float kilometers, float snelheid, IntervalBucket intervalBucket)
	{
		List<String> x = createPlayList();
		if (includeAanmoedigingen()) {
			mAudiocoachFormatter.appendSingle(x, getName("motivatie_neutraal", 6));
		}

		mAudiocoachFormatter.appendSingle(x, "doorkomst_kilometer-1");
		// The distance is spoken as given with kilometre phrasing; unlike kilometerDoorkomst,
		// there is no imperial conversion.
		mAudiocoachFormatter.appendNumberMetKomma(x, kilometers);
		mAudiocoachFormatter.appendSingle(x, "doorkomst_kilometer-2");
		mAudiocoachFormatter.appendSingle(x, "doorkomst_interval_snelheid");
		mAudiocoachFormatter.appendSnelheidInJuisteEenheid(x, snelheid);
		
		appendHartslag(x, intervalBucket);

		play(x);
	}
	
	
	public void waypoint(String name)
	{
		List<String> x = createPlayList();
		appendWaypoint(x, name);
		// Waypoint announcements use priority 2, like interval starts.
		play(x, 2);
	}

}
