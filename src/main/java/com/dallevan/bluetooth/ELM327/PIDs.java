package com.dallevan.bluetooth.ELM327;

import java.util.ArrayList;
import java.util.List;

/**
 * Position in items is the index used by getCommand, getValue and setAviables, so reordering or
 * removing entries breaks the match with the switch cases.
 */
public class PIDs {
	
	List<PID> items = new ArrayList<PID>();
	
	public PIDs(){
		items.add(new PID("PIDs soportados [01 - 20]"));
		items.add(new PID("Numero de errores DTCs. Y estado de la luz MIL"));
		items.add(new PID("Inmovilizar DTC"));
		items.add(new PID("Estado del sistema de combustible"));
		items.add(new PID("Porcentaje de carga del motor","%"));
		items.add(new PID("Temperatura del liquido refrigerante","°C"));
		items.add(new PID("Ajuste corto de combustible - Banco 1","%"));
		items.add(new PID("Ajuste largo de combustible - Banco 1","%"));
		items.add(new PID("Ajuste corto de combustible - Banco 2","%"));
		items.add(new PID("Ajuste largo de combustible - Banco 2","%"));
		items.add(new PID("Presión de combustible","kPa (gauge)"));
		items.add(new PID("Presión del múltiple de admisión","kPa (absoluto)"));
		items.add(new PID("Revoluciones por minuto","rpm"));
		items.add(new PID("Velocidad del vehículo","km/h"));
		items.add(new PID("Tiempo de avance en grados","° relativo al cilindro 1"));
		items.add(new PID("Temperatura del aire de admisión","°C"));
		items.add(new PID("Flujo másico de aire","gramos/seg"));
		items.add(new PID("Posición del acelerador","%"));
		items.add(new PID("Estado de aire secundario comandado"));
		items.add(new PID("Sensor de oxigeno presente"));
		items.add(new PID("Voltaje sensor de oxigeno Banco 1 Sensor 1", "Voltios %"));
		items.add(new PID("Voltaje sensor de oxigeno Banco 1 Sensor 2", "Voltios %"));
		items.add(new PID("Voltaje sensor de oxigeno Banco 1 Sensor 3", "Voltios %"));
		items.add(new PID("Voltaje sensor de oxigeno Banco 1 Sensor 4", "Voltios %"));
		items.add(new PID("Voltaje sensor de oxigeno Banco 2 Sensor 1", "Voltios %"));
		items.add(new PID("Voltaje sensor de oxigeno Banco 2 Sensor 2", "Voltios %"));
		items.add(new PID("Voltaje sensor de oxigeno Banco 2 Sensor 3", "Voltios %"));
		items.add(new PID("Voltaje sensor de oxigeno Banco 2 Sensor 4", "Voltios %"));
		items.add(new PID("Determina el OBD soportado"));
		items.add(new PID("Sensores de oxigeno presente"));
		items.add(new PID("Estado de la entrada auxiliar"));
		items.add(new PID("Tiempo desde arranque del motor", "segundos"));
	}
	
	public List<PID> getItems(){
		return items;
	}
	
	/**
	 * Flag i is bit i of the 0100 reply, which stands for PID i+1, so it applies to item i+1; the
	 * last flag (PID 20) has no item. A shorter array leaves later items unchanged.
	 */
	public void setAviables(int[] aviables){
		for (int cont=0;cont<aviables.length && cont+1<items.size();cont++)
		{
			items.get(cont+1).setAviable(aviables[cont]);
		}
	}
	
	public String getCommand(int index){
		// Pads to two hex digits: 12 gives "0C", 16 gives "10".
		String hex = Integer.toHexString(index);
		if (hex.length() == 1) hex = "0" + hex.toUpperCase();
		return hex;
	}
	
	/**
	 * Se enviaron 2 bytes de valor, val 1 y val2. Dependiendo del indice
	 * se hace la conversion respectiva.
	 * @param index
	 * @param val1
	 * @param val2
	 * @return
	 */
	public double getValue(int index, int val1, int val2){
		// Indexes without a formula, and any index outside 0-31, return 0.
		double ret = 0;
		// val2 is read only by cases 12, 16 and 31; the others ignore it.
		switch(index) {
		case 0:
			ret = 0;//PIDs soportados [01 - 20]
			break;
		case 1:
			ret = 0;//Numero de errores DTCs. Y estado de la luz MIL
			break;
		case 2:
			ret = 0;//Inmovilizar DTC
			break;
		case 3:
			ret = 0;//Estado del sistema de combustible
			break;
		// All formulas use int arithmetic, so each result is truncated toward zero before it
		// becomes a double: val1 200 gives 78, not 78.4.
		case 4:
			ret = (val1 * 100) / 255;//Porcentaje de carga del motor
			break;
		case 5:
			ret = val1 - 40;//Temperatura del liquido refrigerante
			break;
		// Byte 128 means 0%; val1 100 gives -2800 / 128 = -21.
		case 6:
			ret = ((val1 - 128) * 100) / 128;//Ajuste corto de combustible - Banco 1
			break;
		case 7:
			ret = ((val1 - 128) * 100) / 128;//Ajuste largo de combustible - Banco 1
			break;
		case 8:
			ret = ((val1 - 128) * 100) / 128;//Ajuste corto de combustible - Banco 2
			break;
		case 9:
			ret = ((val1 - 128) * 100) / 128;//Ajuste largo de combustible - Banco 2
			break;
		case 10:
			ret = val1 * 3;//Presión de combustible
			break;
		case 11:
			ret = val1;//Presión del múltiple de admisión
			break;
		case 12:
			// Two bytes form one value: val1 26, val2 248 give 6904 / 4 = 1726 rpm.
			ret = ((256 * val1) + val2) / 4;//Revoluciones por minuto
			break;
		case 13:
			ret = val1;//Velocidad del vehículo
			break;
		case 14:
			// val1 101 gives 50 - 64 = -14 degrees; odd values lose the half degree.
			ret = (val1 / 2) - 64;//Tiempo de avance en grados
			break;
		case 15:
			ret = val1 - 40;//Temperatura del aire de admisión
			break;
		case 16:
			// val1 1, val2 244 give 500 / 100 = 5.
			ret = ((256 * val1) + val2) / 100;//Flujo másico de aire
			break;
		case 17:
			ret = (val1 * 100) / 255;//Posición del acelerador
			break;
		case 18:
			ret = 0;//Estado de aire secundario comandado
			break;
		case 19:
			ret = 0;//Sensor de oxigeno presente
			break;
		case 20:
			ret = 0;//Voltaje sensor de oxigeno Banco 1 Sensor 1
			break;
		case 21:
			ret = 0;//Voltaje sensor de oxigeno Banco 1 Sensor 2
			break;
		case 22:
			ret = 0;//Voltaje sensor de oxigeno Banco 1 Sensor 3
			break;
		case 23:
			ret = 0;//Voltaje sensor de oxigeno Banco 1 Sensor 4
			break;
		case 24:
			ret = 0;//Voltaje sensor de oxigeno Banco 2 Sensor 1
			break;
		case 25:
			ret = 0;//Voltaje sensor de oxigeno Banco 2 Sensor 2
			break;
		case 26:
			ret = 0;//Voltaje sensor de oxigeno Banco 2 Sensor 3
			break;
		case 27:
			ret = 0;//Voltaje sensor de oxigeno Banco 2 Sensor 4
			break;
		case 28:
			ret = 0;//Determina el OBD soportado
			break;
		case 29:
			ret = 0;//Sensores de oxigeno presente
			break;
		case 30:
			ret = 0;//Estado de la entrada auxiliar
			break;
		case 31:
			ret = (256 * val1) + val2;//Tiempo desde arranque del motor
			break;
		}
		return ret;
	}
}
