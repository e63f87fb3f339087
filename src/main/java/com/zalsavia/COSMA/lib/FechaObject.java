/*
 * Static helpers that convert between date strings and Date or Calendar values, and count the days
 * between two dates. Parsing reads the yyyy-MM-dd'T'HH:mm:ss form, while formatting produces
 * dd-MM-yyyy or dd/MM/yyyy. DiferenciaEnDiasDosFechas parses two day-first strings and hands the
 * resulting Calendars to getDiasHabiles. Parse failures in fechaToDate and
 * DiferenciaEnDiasDosFechas yield null or 0 instead of an exception.
 */
package com.zalsavia.COSMA.lib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

public class FechaObject extends Date {
   
   public static Date fechaToDate(String fecha)
   {
      Date Fecha = null;
      
      // Null or empty input returns null, and an unparseable string also ends as null after its
      // stack trace is printed.
      if (fecha == null || fecha.length() == 0) return null;
      
      // No zone is set, so the text is read in the device's default time zone.
      SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      
      try
      {
         Fecha = (Date)df.parse(fecha);
      } catch (ParseException e)
      {
         e.printStackTrace();
      }

      return Fecha;
   }
   
   public static String DateFormat(Date fecha)
   {
	    if (fecha == null) return null;
	    
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");  
		String dateText = df.format(fecha); 
		
		return dateText;
   }
   
   public static  int devolverAno(String fecha)
   {
	   
	   if (fecha == null) return 0;
	   // Takes everything from index 6, where the year starts in dd/MM/yyyy or dd-MM-yyyy text; a
	   // shorter string or a non-digit tail throws.
	   String ano = fecha.substring(6);
	   return Integer.parseInt(ano); 
	   
   }
   public static String dateToFecha(Date fecha)
   {
	   if (fecha == null) return "";
	   
	   SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
	   
	   String Fecha = df.format(fecha);
	   
	   return Fecha;
   }
   
   public static String fechaForPost(String fecha)
   {
	   // Turns dd/MM/yyyy into dd-MM-yyyy; a null argument throws NullPointerException.
	   return fecha.replace("/", "-");
   }
   
   public static int DiferenciaEnDiasDosFechas(String fecha1,String fecha2)
   {
	   SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	   Calendar d1 = Calendar.getInstance();
	   Calendar d2 = Calendar.getInstance();
	   
	   int diferenciaDias=0;
	   
	   if (fecha1 == "" || fecha1 == null || fecha2 == "" || fecha2 == null) return 0;
	   
	   try {
		   // Normalizing '-' to '/' lets callers pass either separator to the single dd/MM/yyyy
		   // parser.
		   fecha1 = fecha1.replace("-", "/");
		   fecha2 = fecha2.replace("-", "/");
		   d1.setTime(sdf.parse(fecha1));
		   d2.setTime(sdf.parse(fecha2));
		   
		   diferenciaDias = getDiasHabiles(d1, d2);
		   
	   } catch (ParseException e) {
			e.printStackTrace();
		}


	   return diferenciaDias;
   }
   
   public static int getDiasHabiles(Calendar fechaInicial, Calendar fechaFinal) {
       // Each Calendar is reduced to a LocalDate in its own zone, so the time of day is dropped.
       // The result counts calendar days with weekends included, and is negative when the end
       // comes first; for example, the 3rd to the 10th of a month gives 7.
       LocalDate endDate   = LocalDateTime.ofInstant(fechaFinal.toInstant(), fechaFinal.getTimeZone().toZoneId()).toLocalDate();
       LocalDate startDate = LocalDateTime.ofInstant(fechaInicial.toInstant(), fechaInicial.getTimeZone().toZoneId()).toLocalDate();
       int workingDays = (int) ChronoUnit.DAYS.between(startDate, endDate);

       
       return (workingDays);
   }
   
   private static boolean validaFechaFinEnFinSemanaMismaSemanaYFechaOrigenViernes(Calendar d1, Calendar d2) {
       int diaSemanaIni = d2.get(Calendar.DAY_OF_WEEK);
       boolean feriado = false;

       if (diaSemanaIni == Calendar.SATURDAY || d2.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
           
           // Verificar si se inicia un viernes y terminan dentro de la misma semana
           if (d2.get(Calendar.YEAR) == d1.get(Calendar.YEAR)
                   && d2.get(Calendar.MONTH) == d1.get(Calendar.MONTH)
                   && d2.get(Calendar.WEEK_OF_MONTH) == d1.get(Calendar.WEEK_OF_MONTH)
                   && d1.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
               feriado = true;
           }
       }

       return feriado;
       
   }
}
