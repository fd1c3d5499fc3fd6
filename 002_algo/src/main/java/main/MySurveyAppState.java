package main;

import app.appstate.RvAppState;

import java.awt.Frame;

import unnamed.Config;

/**
 * The state of the survey program: the application state its menus and panels work with.
 */
public class MySurveyAppState extends RvAppState
{
	public MySurveyAppState(Frame frame, Config progressBar)
	{
		super(frame, progressBar);
	}
}
