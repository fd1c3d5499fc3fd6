package unnamed;

/** The survey attributes of a scan file (site, building, floor, date of the scan...), as row keys. */
public enum SurveyProperty implements EntrySource {
	SURVEY_NAME, EDF_PALIER, EDF_CNPE, EDF_TRANCHE, EDF_BATIMENT, EDF_PLANCHER, EDF_LOCAL, EDF_INDEX, EDF_NIVEAU, EDF_DED,
	EDF_DATESCAN, SCANNER_MODEL
}
