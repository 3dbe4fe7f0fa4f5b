package com.norlevio.prince.empires.ai;

import com.norlevio.prince.empires.world.Data;
import com.norlevio.prince.empires.world.World;
import com.norlevio.prince.empires.world.empire.Empire;

import java.util.ArrayList;

/**
 * Runs the turn of every active AI empire in the background while the player plays. getRun() is
 * true from start() until the thread ends, whether it finished or was stopped; setStop(true)
 * makes it end before the next empire. The turn processor and MapActivity.quit() wait until
 * getRun() is false.
 */
public class AIThread extends Thread
{
	private final World world;
	private final Data data;
	private volatile boolean run;
	private volatile boolean stop;

	public AIThread(World world, Data data)
	{
		super("AI");
		this.world = world;
		this.data = data;
	}

	/**
	 * The run flag is raised before the thread starts, so that a caller checking getRun() right
	 * after start() waits for it.
	 */
	@Override
	public synchronized void start()
	{
		run = true;
		super.start();
	}

	@Override
	public void run()
	{
		run = true;
		try {
			for (Empire empire : new ArrayList<Empire>(world.getEmpires())){
				if (stop){
					break;
				}
				if (empire.getAI() != null && empire.isActive()){
					AIDriver.runTurn(world, data, empire.getAI());
				}
			}
		}
		finally {
			run = false;
		}
	}

	public boolean getRun()
	{
		return run;
	}

	public void setStop(boolean stop)
	{
		this.stop = stop;
	}
}
