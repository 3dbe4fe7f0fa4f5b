/*
 * Fixes the id, the owning empire id and the name at construction and has no setters, so the
 * record stays as taken. MemoryLocation keeps a list of these for each sector.
 */
package com.norlevio.prince.empires.world.memory;

import java.io.Serializable;

/**
 * An army as it was seen on a remembered sector.
 */
public class MemoryArmy implements Serializable
{
	private static final long serialVersionUID = 8830143935207786602L;

	private int id;
	private int empireId;
	private String name;

	public MemoryArmy(int id, int empireId, String name)
	{
		this.id = id;
		this.empireId = empireId;
		this.name = name;
	}

	public int getId()
	{
		return id;
	}

	public int getEmpireId()
	{
		return empireId;
	}

	public String getName()
	{
		return name;
	}
}
