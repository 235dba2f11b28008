/*
 * Binds scheduled live events to list rows. The constructor keeps the fragment's activity, its
 * application context and the row layout id. For each position, getView inflates that layout and
 * fills up to six optional widgets: a title, a date footer, two surnames and two photos. It looks
 * these widgets up by resource name in the activity's package, so a layout may leave any of them
 * out. Rows are filled only for events with at least one media, and all fighter data comes from
 * the first media. Any widget whose data is missing keeps its inflated state.
 */
package br.tv.horizonte.vod.padrao.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.vo.AoVivo;

import com.actionbarsherlock.app.SherlockFragment;
import com.loopj.android.image.SmartImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

@SuppressLint("NewApi")
public class AoVivoListaAdapter extends ArrayAdapter<AoVivo.Evento> {
    /**
     * The same list reference is also passed to the superclass, and getCount and getItem read this
     * field directly.
     */
    private ArrayList<AoVivo.Evento> agendados = null;
    private Context context = null;
    private Activity activity = null;
    /**
     * Always replaced by the constructor argument; getView inflates this id for every row.
     */
    private int resourceId = Integer.MIN_VALUE;

    /**
     * The fragment must be attached, since a null getActivity() throws here. The row layout is
     * inflated through the application context, while widget ids are resolved with the activity's
     * package name.
     */
    public AoVivoListaAdapter(SherlockFragment fragment, int resourceId, ArrayList<AoVivo.Evento> agendados) {
        super(fragment.getActivity().getApplicationContext(), resourceId, agendados);
        this.activity = fragment.getActivity();
        this.context = this.activity.getApplicationContext();
        this.resourceId = resourceId;
        this.agendados = agendados;
    }

    @Override
    public int getCount() {
        // Stays 0 when the list is null: size() then throws, the trace is printed and the adapter
        // reports an empty list instead of failing.
        int count = 0;
        try {
            count = this.agendados.size();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return count;
    };

    @Override
    public AoVivo.Evento getItem(int position) {
        // Positions outside the list throw IndexOutOfBoundsException; the list view only asks for
        // 0..getCount()-1.
        return this.agendados.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row with no parent; convertView is not read.
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(this.resourceId, null);
        AoVivo.Evento agendado = getItem(position);
        // Events with no media skip every fill step below. Their row is returned exactly as
        // inflated, so hidden widgets stay hidden.
        if (getCount() > 0 && agendado != null && agendado.getMidias() != null && agendado.getMidias().size() > 0) {
	        
        	//chapeu
        	TextView textViewTituloAgendado = (TextView) view.findViewById(view.getResources().getIdentifier("infoChapeu", "id", this.activity.getPackageName()));
	        // getIdentifier returns 0 for a name absent from the package, and findViewById then
	        // gives null, hence the null check. An empty name also leaves the title untouched.
	        if (textViewTituloAgendado != null && agendado.getNome() != null && !"".equals(agendado.getNome())) {
	        	textViewTituloAgendado.setText(agendado.getNome());
	        	textViewTituloAgendado.setVisibility(View.VISIBLE);
	        }

	        //rodape
	        TextView textViewRodapeAgendado = (TextView) view.findViewById(view.getResources().getIdentifier("infoFooter", "id", this.activity.getPackageName()));
	        if (textViewRodapeAgendado != null && agendado.getData() != null && !"".equals(agendado.getData())) {
	        	// The date text must start with a yyyy-MM-dd value. It is parsed in pt-BR at
	        	// midnight local time and reformatted as abbreviated weekday, day of month and
	        	// abbreviated month, then uppercased in the same locale. The trailing space in the
	        	// pattern is kept in the shown text.
	        	Calendar data = new GregorianCalendar();
	            try {
		            Locale locale = new Locale("pt", "BR");
		            SimpleDateFormat formatoData = new SimpleDateFormat("yyyy-MM-dd", locale);
					data.setTime(formatoData.parse(agendado.getData()));
					SimpleDateFormat formatoRodape = new SimpleDateFormat("EEE, d MMM ", locale);
					textViewRodapeAgendado.setText(formatoRodape.format(data.getTime()).toUpperCase(locale));
					textViewRodapeAgendado.setVisibility(View.VISIBLE);
				} catch (ParseException e) {
					// Only a prefix that does not match yyyy-MM-dd reaches here; the footer then
					// keeps its inflated visibility.
					Log.d("MetadadosFragment", "Data com formato inesperado: " + agendado.getData());
				}
	        }
	        
	        //Texto um
	        TextView textViewAgendadoUm = (TextView) view.findViewById(view.getResources().getIdentifier("infoUm", "id", this.activity.getPackageName()));
	        if (textViewAgendadoUm != null) {
	        	try {
	        		// Surname of the first fighter of the first media. A missing fighter, a null
	        		// metadados or lutadores list leaves the view as inflated.
	        		String lutadorUm = agendado.getMidias().get(0).getMetadados().getLutadores().get(0).getSobrenome();
					textViewAgendadoUm.setText(lutadorUm);
					textViewAgendadoUm.setVisibility(View.VISIBLE);
				} catch (IndexOutOfBoundsException | NullPointerException e) {
					Log.d("Não tem mídias - " , "IndexOutOfBoundsException");
					e.printStackTrace();
				}
	        }
	        
	        //Esquerda
	        SmartImageView smartImageViewAgendadoEsquerda = (SmartImageView) view.findViewById(view.getResources().getIdentifier("imagemEsquerda", "id", this.activity.getPackageName()));
	        if (smartImageViewAgendadoEsquerda != null) {
	        	try {
	        		// Each step of the chain is checked for null before the url is read, because
	        		// only IndexOutOfBoundsException is caught in this block. The left photo is
	        		// the "esquerda" node taken from the first person's photos.
	        		if (agendado != null && agendado.getMidias() != null && agendado.getMidias().get(0) != null 
	        			&& agendado.getMidias().get(0).getFotosPessoa1() != null 
	        			&& agendado.getMidias().get(0).getNoFotoPessoa("esquerda", agendado.getMidias().get(0).getFotosPessoa1()) != null
	        			&& agendado.getMidias().get(0).getNoFotoPessoa("esquerda", agendado.getMidias().get(0).getFotosPessoa1()).getUrlDestaque() != null) {
	        			// Calls getNoFotoPessoa again with the same arguments that the condition
	        			// just checked.
	        			String url = agendado.getMidias().get(0).getNoFotoPessoa("esquerda", agendado.getMidias().get(0).getFotosPessoa1()).getUrlDestaque();
		        		if(url != null) {
		        			smartImageViewAgendadoEsquerda.setImageUrl(url);
		        			smartImageViewAgendadoEsquerda.setVisibility(View.VISIBLE);
		        		}
	        		}
				} catch (IndexOutOfBoundsException e) {
					Log.d("Não tem mídias - " , "IndexOutOfBoundsException");
					e.printStackTrace();
				}
	        }
	        
	        //Texto Dois
	        TextView textViewAgendadoDois = (TextView) view.findViewById(view.getResources().getIdentifier("infoDois", "id", this.activity.getPackageName()));
	        if (textViewAgendadoDois != null) {
	        	try {
	        		// Index 1 is the second fighter. With a single fighter, or no metadados or
	        		// lutadores list, the exception is caught and the view stays as inflated.
	        		String lutadorDois = agendado.getMidias().get(0).getMetadados().getLutadores().get(1).getSobrenome();
	        		// Unlike the first surname, a null second surname leaves this view as
	        		// inflated.
	        		if(lutadorDois != null) {
	        			textViewAgendadoDois.setText(lutadorDois);
	        			textViewAgendadoDois.setVisibility(View.VISIBLE);
	        		}
				} catch (IndexOutOfBoundsException | NullPointerException e) {
					Log.d("Não tem mídias - " , "IndexOutOfBoundsException");
					e.printStackTrace();
				}
	        }

	        //Direita
	        SmartImageView smartImageViewAgendadoDireita = (SmartImageView) view.findViewById(view.getResources().getIdentifier("imagemDireita", "id", this.activity.getPackageName()));
	        if (smartImageViewAgendadoDireita != null) {
	        	try {
	        		// Mirrors the left photo, but takes the "direita" node from the second
	        		// person's photos.
	        		if (agendado != null && agendado.getMidias() != null && agendado.getMidias().get(0) != null 
	        			&& agendado.getMidias().get(0).getFotosPessoa2() != null 
	        			&& agendado.getMidias().get(0).getNoFotoPessoa("direita", agendado.getMidias().get(0).getFotosPessoa2()) != null
	        			&& agendado.getMidias().get(0).getNoFotoPessoa("direita", agendado.getMidias().get(0).getFotosPessoa2()).getUrlDestaque() != null) {
	        			String url = agendado.getMidias().get(0).getNoFotoPessoa("direita", agendado.getMidias().get(0).getFotosPessoa2()).getUrlDestaque();
		        		if(url != null) {
		        			smartImageViewAgendadoDireita.setImageUrl(url);
		        			smartImageViewAgendadoDireita.setVisibility(View.VISIBLE);
		        		}
	        		}
				} catch (IndexOutOfBoundsException e) {
					Log.d("Não tem mídias - " , "IndexOutOfBoundsException");
					e.printStackTrace();
				}
	        }
        }
        
        // The row is returned whether or not any widget was filled.
        return view;
    }
}
