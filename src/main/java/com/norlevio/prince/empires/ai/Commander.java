package com.norlevio.prince.empires.ai;

import com.norlevio.prince.empires.world.Data;
import com.norlevio.prince.empires.world.World;

public class Commander
{
	public static void command(World world, Data data, AI ai) {}
}
