package com.norlevio.prince.empires.world.memory;

import java.io.Serializable;

/**
 * A snapshot of a settlement: ids, owner, type code and names. An unnamed settlement has a name
 * equal to its type name.
 */
public class MemorySettlement implements Serializable
{
	private static final long serialVersionUID = -2189484467208440785L;

	private int id;
	private int uniqueId;
	private int empireId;
	private int typeInt;
	private String name;
	private String type;

	public MemorySettlement(int id, int uniqueId, int empireId, int typeInt, String name, String type)
	{
		this.id = id;
		this.uniqueId = uniqueId;
		this.empireId = empireId;
		this.typeInt = typeInt;
		this.name = name;
		this.type = type;
	}

	public int getId()
	{
		return id;
	}

	public int getUniqueId()
	{
		return uniqueId;
	}

	public int getEmpireId()
	{
		return empireId;
	}

	public void setEmpireId(int empireId)
	{
		this.empireId = empireId;
	}

	public int getTypeInt()
	{
		return typeInt;
	}

	public String getName()
	{
		return name;
	}

	public String getType()
	{
		return type;
	}
}
