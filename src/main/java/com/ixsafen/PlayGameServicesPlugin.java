package com.ixsafen;

/**
 * The one Play Games plugin, which owns the GameHelper.
 */
public class PlayGameServicesPlugin
{
	private static PlayGameServicesPlugin _instance;

	public GameHelper helper = new GameHelper();

	public static PlayGameServicesPlugin instance()
	{
		if( _instance == null )
			_instance = new PlayGameServicesPlugin();

		return _instance;
	}
}
